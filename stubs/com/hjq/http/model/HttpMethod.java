// Stand-in for EasyHttp: HTTP methods a download can use.
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
