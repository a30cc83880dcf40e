// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** A GET: the params are added to the URL's query. */
public class GetRequest<T> extends Request<T> {
    public GetRequest(String url) {
        super(url);
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest<T> client(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * The isReplace flag is ignored in this stub, so a repeated key always keeps only its last
     * value. In OkGo, passing false appends a second value for that key instead.
     */
    public GetRequest<T> params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public GetRequest<T> params(String key, int value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public GetRequest<T> params(HttpParams httpParams) {
        params.put(httpParams);
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest(HttpUrl url, okhttp3.Request.Builder builder) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            if (param.getValue() != null) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
