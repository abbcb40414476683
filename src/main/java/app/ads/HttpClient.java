/*
 * Sends GET requests through one shared OkHttpClient (10 s connect, 30 s read timeout) and reports
 * the outcome to a ResultCallback once, either onFailure or onSuccess.
 */
package app.ads;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Async GET; callbacks run on OkHttp's threads, not the UI thread. */
public class HttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public interface ResultCallback {
        void onFailure(IOException e);

        void onSuccess(Response response);
    }

    public static void get(String url, ResultCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // An invalid URL makes the builder throw; the failure still goes out on the client's
            // executor, so the caller gets the same asynchronous callback either way.
            CLIENT.dispatcher().executorService().execute(() -> callback.onFailure(new IOException(e)));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed after onSuccess returns or throws, so its body must be
                // read inside onSuccess and can't be kept for later.
                try {
                    callback.onSuccess(response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
