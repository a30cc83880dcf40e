// Stand-in for OkGo 3 (com.lzy.okgo), written for this project's callers.
package com.lzy.okgo.model;

/** Download progress handed to Callback.downloadProgress. */
public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;
}
