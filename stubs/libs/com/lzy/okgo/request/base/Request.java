// Stand-in for OkGo's request base (com.lzy.okgo.request.base), not served by Maven Central:
// headers and params, sent with okhttp3 on its own threads; onSuccess (2xx) or onError (no answer, non-2xx,
// unreadable body) runs on the Android main thread. Null header/param values are left out.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request<T, R>> {
    /**
     * This stub sends every request through one default OkHttpClient, while OkGo itself uses the
     * client set up with OkGo.getInstance().init(...).
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (value != null) headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) params(e.getKey(), e.getValue());
        return (R) this;
    }

    /** The method name, and the body (null when params go into the query string). */
    protected abstract String method();

    protected abstract RequestBody body();

    /**
     * Only convertResponse and then onSuccess or onError are called here, while OkGo's own execute
     * also calls the callback's onStart before sending and onFinish afterwards.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        RequestBody body = body();
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (body == null) for (Map.Entry<String, String> e : params.entrySet()) u.addQueryParameter(e.getKey(), e.getValue());
        okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(u.build()).method(method(), body);
        for (Map.Entry<String, String> e : headers.entrySet()) b.header(e.getKey(), e.getValue());
        CLIENT.newCall(b.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("OkGo", call.request().url() + ": " + e);
                main.post(() -> callback.onError(new Response<T>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                T value = null;
                boolean ok = response.isSuccessful();
                try {
                    value = callback.convertResponse(response);
                } catch (Exception e) {
                    ok = false;
                } finally {
                    response.close();
                }
                final Response<T> result = new Response<>(value);
                final boolean success = ok;
                main.post(() -> {
                    if (success) callback.onSuccess(result);
                    else callback.onError(result);
                });
            }
        });
    }
}
