// Stand-in for MobCommons' looper holder (com.mob.commons.a.l), written for this project's callers.
package com.mob.commons.a;

import android.os.Looper;

public class l {

    private static final l INSTANCE = new l();

    public static l a() {
        return INSTANCE;
    }

    /** The looper that location callbacks arrive on: the main one. */
    public Looper c() {
        return Looper.getMainLooper();
    }
}
