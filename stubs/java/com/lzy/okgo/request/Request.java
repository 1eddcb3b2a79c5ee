// Stand-in for OkGo's request (see com.lzy.okgo.OkGo). Runs the call on OkHttp's threads and
// answers on the main thread. When the system property okgo.server is set (for example
// http://127.0.0.1:8080), every request goes to that scheme, host and port, keeping its path and
// query.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request<T, R>> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** The body of the request; null sends a GET. */
    protected RequestBody body() {
        return null;
    }

    public void execute(final StringCallback callback) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("okgo.server");
        // Only this stub reads okgo.server and rewrites the scheme, host and port; OkGo itself
        // sends each request to the URL it was given.
        if (server != null) {
            HttpUrl to = HttpUrl.get(server);
            httpUrl = httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        RequestBody body = body();
        okhttp3.Request request = new okhttp3.Request.Builder().url(httpUrl).tag(tag)
                .method(body == null ? "GET" : "POST", body).build();
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the stub hands onError a response with a null body and no exception,
                // unlike OkGo, whose error response carries the exception.
                answer(false, new Response<String>(null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String text = response.body().string();
                answer(response.isSuccessful(), new Response<>(text));
            }

            private void answer(final boolean success, final Response<String> response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success)
                            callback.onSuccess(response);
                        else
                            callback.onError(response);
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
