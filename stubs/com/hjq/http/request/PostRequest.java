// Stand-in for EasyHttp: POSTs the api object's fields as a JSON body to server + getApi() and parses the JSON reply
// into the listener's generic type (e.g. HttpData<List<Bean>>); callbacks come on the main thread.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.http.model.HttpData;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"rawtypes", "unchecked"})
public class PostRequest {

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LifecycleOwner owner;
    private IRequestApi api;

    public PostRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public PostRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public void request(OnHttpListener listener) {
        EasyConfig config = EasyConfig.getInstance();
        // This stub always sends the api object as a Gson JSON body, while EasyHttp's own request
        // can also send the api's fields as a form.
        Request.Builder builder = new Request.Builder()
                .url(join(config.getServer(), api.getApi()))
                .post(RequestBody.create(JSON, GSON.toJson(api)));
        for (Map.Entry<String, String> e : config.getHeaders().entrySet()) builder.header(e.getKey(), e.getValue());
        Type type = resultType(listener);
        Call call = config.getClient().newCall(builder.build());
        EasyHttp.runOnMain(owner, () -> listener.onHttpStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // The failure goes straight to the listener with no retry, unlike EasyHttp, which
                // can retry a failed call.
                EasyHttp.runOnMain(owner, () -> {
                    listener.onHttpFail(e);
                    listener.onHttpEnd(c);
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result = null;
                Throwable error = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // The reply is parsed by Gson straight into the listener's type, whereas
                    // EasyHttp hands it to the handler set in EasyConfig, which decides success or
                    // failure.
                    result = GSON.fromJson(body.string(), type);
                    if (result == null) throw new IOException("empty reply");
                } catch (Exception e) {
                    error = e;
                }
                Object r = result;
                Throwable t = error;
                EasyHttp.runOnMain(owner, () -> {
                    if (t == null) listener.onHttpSuccess(r);
                    else listener.onHttpFail(t);
                    listener.onHttpEnd(c);
                });
            }
        });
    }

    static String join(String server, String path) {
        if (path.startsWith("http://") || path.startsWith("https://") || server.isEmpty()) return path;
        return server.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /** The T of the first OnHttpListener<T> found on the listener's class (or the listener it wraps); HttpData if none. */
    static Type resultType(Object listener) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> types = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            types.add(0, c.getGenericSuperclass());
            for (Type t : types) {
                if (t instanceof ParameterizedType && OnHttpListener.class.isAssignableFrom((Class<?>) ((ParameterizedType) t).getRawType())) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if ((arg instanceof Class && arg != Object.class) || arg instanceof ParameterizedType) return arg;
                }
            }
        }
        if (listener instanceof HttpCallbackProxy && ((HttpCallbackProxy) listener).getListener() != null) {
            return resultType(((HttpCallbackProxy) listener).getListener());
        }
        return HttpData.class;
    }
}
