package com.lorrono.tata.common.http.callback.json;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

/**
 * Callback whose body is the answer parsed by fastjson into a JSONObject (T is JSONObject at every
 * use). An answer that is not a JSON object fails the conversion and so goes to onError.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        T data = (T) JSON.parseObject(response.body().string());
        if (data == null) {
            throw new IllegalStateException("empty or null body");
        }
        return data;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        Log.e("JsonCallback", "request failed", response.getException());
    }
}
