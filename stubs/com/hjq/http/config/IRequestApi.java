// Stand-in for EasyHttp: a request description; its non-transient fields are the JSON body, getApi() the path.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
