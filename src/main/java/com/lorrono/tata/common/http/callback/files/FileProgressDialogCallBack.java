package com.lorrono.tata.common.http.callback.files;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;

/**
 * Download to a file with a progress dialog on the activity: shown when the callback is made (at
 * execute), updated in percent while the body is written, dismissed when the request ends, done or
 * failed.
 */
public abstract class FileProgressDialogCallBack extends FileCallback {
    private final ProgressDialog dialog;

    public FileProgressDialogCallBack(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载...");
        dialog.setMax(100);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void downloadProgress(Progress progress) {
        dialog.setProgress((int) (progress.fraction * 100));
    }

    @Override
    public void onFinish() {
        dialog.dismiss();
    }
}
