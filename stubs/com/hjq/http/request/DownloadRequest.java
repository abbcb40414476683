// Stand-in for EasyHttp: downloads a URL into a file over OkHttp, optionally resuming a partial file with a Range
// request, and reports start/progress/success/fail/end on the main thread.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {

    private final LifecycleOwner owner;
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private boolean resumable;
    private OnDownloadListener listener;

    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    public DownloadRequest url(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest resumableTransfer(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest start() {
        EasyHttp.runOnMain(owner, () -> listener.onDownloadStart(file));
        new Thread(this::run, "EasyHttp-download").start();
        return this;
    }

    private void run() {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            long have = resumable && file.exists() ? file.length() : 0;
            Request.Builder builder = new Request.Builder().url(url)
                    .method(method.name(), method == HttpMethod.POST ? RequestBody.create(null, new byte[0]) : null);
            if (have > 0) builder.header("Range", "bytes=" + have + "-");
            try (Response response = EasyConfig.getInstance().getClient().newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ResponseBody body = response.body();
                boolean append = have > 0 && response.code() == 206;
                long done = append ? have : 0;
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                int last = -1;
                byte[] buf = new byte[16 * 1024];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            EasyHttp.runOnMain(owner, () -> listener.onDownloadProgressChange(file, progress));
                        }
                    }
                }
            }
            EasyHttp.runOnMain(owner, () -> {
                listener.onDownloadSuccess(file);
                listener.onDownloadEnd(file);
            });
        } catch (Exception e) {
            EasyHttp.runOnMain(owner, () -> {
                listener.onDownloadFail(file, e);
                listener.onDownloadEnd(file);
            });
        }
    }
}
