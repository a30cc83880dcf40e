// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/** Base of the project's callbacks: subclasses convert the body and handle success. */
public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }

    @Override
    public void onFinish() {
    }
}
