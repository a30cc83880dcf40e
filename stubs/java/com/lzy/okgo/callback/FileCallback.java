// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the response body to a file and hands that file to onSuccess. Without a folder the file
 * goes to the app's external Download folder; without a name it takes the URL's last path segment.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = destFileDir != null ? new File(destFileDir)
                : OkGo.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        List<String> segments = response.request().url().pathSegments();
        File file = new File(dir, destFileName != null ? destFileName : segments.get(segments.size() - 1));
        dir.mkdirs();
        long total = response.body().contentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                final Progress progress = new Progress();
                progress.currentSize = current;
                progress.totalSize = total;
                progress.fraction = total > 0 ? (float) current / total : 0;
                HttpUtils.runOnUiThread(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
