// Stand-in for the MQ ad SDK's embedded OkDownload (com.moqi.sdk.okdownload, obfuscated names kept): the interceptor types; a_2 is the connect interceptor.
package com.moqi.sdk.okdownload.core.interceptor;

import com.moqi.sdk.okdownload.core.download.f_2;

import java.io.IOException;

public interface c_2 {
    interface a_2 {
        com.moqi.sdk.okdownload.core.connection.a_2.a_3 b(f_2 chain) throws IOException;
    }
}
