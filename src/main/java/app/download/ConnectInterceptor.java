package app.download;

import androidx.annotation.NonNull;

import com.moqi.sdk.okdownload.core.download.f_2;
import com.moqi.sdk.okdownload.core.interceptor.c_2;
import com.moqi.sdk.okdownload.h_2;

import java.io.IOException;

/**
 * 下载连接拦截器。
 */
public class ConnectInterceptor implements c_2.a_2 {

    /**
     * Both calls on h_2.j().f() run before the connection is read from the chunk, and whatever
     * fileChunk.f().g() returns is passed back unchanged.
     */
    @NonNull
    @Override
    public com.moqi.sdk.okdownload.core.connection.a_2.a_3 b(f_2 fileChunk) throws IOException {
        h_2.j().f().a(fileChunk.k());
        h_2.j().f().a();
        return fileChunk.f().g();
    }
}
