// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** Entry point: makes requests, resolves relative URLs against the base URL, cancels by tag. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Map<Call, Object> runningCalls = new LinkedHashMap<>();
    private Context context;
    private HttpUrl baseUrl;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** Base that URLs without scheme and host ("api/ajax.php") are resolved against. */
    public OkGo setBaseUrl(String url) {
        baseUrl = HttpUrl.get(url);
        return this;
    }

    /** The absolute URL of a request's url, or null when it cannot be made one. */
    public HttpUrl resolve(String url) {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute == null && baseUrl != null) {
            absolute = baseUrl.resolve(url);
        }
        return absolute;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public synchronized void addCall(Call call, Object tag) {
        runningCalls.put(call, tag);
    }

    public synchronized void removeCall(Call call) {
        runningCalls.remove(call);
    }

    public synchronized void cancelTag(Object tag) {
        for (Iterator<Map.Entry<Call, Object>> it = runningCalls.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Call, Object> entry = it.next();
            if (entry.getValue() == tag) {
                entry.getKey().cancel();
                it.remove();
            }
        }
    }

    public synchronized void cancelAll() {
        for (Call call : runningCalls.keySet()) {
            call.cancel();
        }
        runningCalls.clear();
    }
}
