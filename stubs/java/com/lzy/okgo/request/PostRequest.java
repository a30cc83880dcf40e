// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * A POST: the params as a url-encoded form; with files a multipart form (params and files);
 * with upString that string alone as a text/plain body.
 */
public class PostRequest<T> extends Request<T> {
    private final LinkedHashMap<String, List<File>> fileParams = new LinkedHashMap<>();
    private String content;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest<T> client(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public PostRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * The isReplace flag is ignored in this stub, so a repeated key always keeps only its last
     * value. In OkGo, passing false adds a second value for the key, which is then sent twice in
     * the form.
     */
    public PostRequest<T> params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, int value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(HttpParams httpParams) {
        params.put(httpParams);
        return this;
    }

    public PostRequest<T> upString(String string) {
        content = string;
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (!fileParams.containsKey(key)) {
            fileParams.put(key, new ArrayList<>());
        }
        fileParams.get(key).addAll(files);
        return this;
    }

    @Override
    protected okhttp3.Request buildRequest(HttpUrl url, okhttp3.Request.Builder builder) {
        RequestBody body;
        if (content != null) {
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        } else if (!fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                if (param.getValue() != null) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            body = form.build();
        }
        return builder.url(url).post(body).build();
    }
}
