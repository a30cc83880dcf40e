// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * What a request reports to. convertResponse runs on the network thread; the other methods run on
 * the main thread: onSuccess or onError, then onFinish.
 */
public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void downloadProgress(Progress progress);

    void onFinish();
}
