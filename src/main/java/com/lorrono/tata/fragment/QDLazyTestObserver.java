package com.lorrono.tata.fragment;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Logs each lifecycle event of the lazy view owner it is added to, tagged with the prefix.
 */
public class QDLazyTestObserver implements LifecycleEventObserver {
    private static final String TAG = "QDLazyTestObserver";
    private String prefix;

    public QDLazyTestObserver(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Log.i(TAG, prefix + ": " + event.name());
    }
}
