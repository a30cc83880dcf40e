// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * State shared by GetRequest and PostRequest, and the sending. The chain methods are declared on
 * each subclass so that they return that subclass, typed or raw.
 */
public abstract class Request<T> {
    protected final String url;
    protected Object tag;
    protected OkHttpClient client;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    /** Finishes the builder (headers already set) with this request's URL and body. */
    protected abstract okhttp3.Request buildRequest(HttpUrl url, okhttp3.Request.Builder builder);

    /**
     * Sends the request with the given client or OkGo's default one. A bad URL, a network failure,
     * a non-2xx answer or a failed conversion goes to onError; a cancelled request reports nothing.
     */
    public void execute(final Callback<T> callback) {
        HttpUrl httpUrl = OkGo.getInstance().resolve(url);
        if (httpUrl == null) {
            deliver(null, callback, null, new IOException("unusable url: " + url));
            return;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        final Call call = (client != null ? client : OkGo.getInstance().getOkHttpClient())
                .newCall(buildRequest(httpUrl, builder));
        OkGo.getInstance().addCall(call, tag);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                T body = null;
                Throwable error = null;
                try {
                    if (response.isSuccessful()) {
                        body = callback.convertResponse(response);
                    } else {
                        error = new IOException("HTTP " + response.code() + " for " + response.request().url());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                deliver(call, callback, body, error);
            }
        });
    }

    private void deliver(final Call call, final Callback<T> callback, final T body, final Throwable error) {
        HttpUtils.runOnUiThread(() -> {
            if (call != null) {
                if (call.isCanceled()) {
                    return;
                }
                OkGo.getInstance().removeCall(call);
            }
            Response<T> response = new Response<>(body, error);
            if (error == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
