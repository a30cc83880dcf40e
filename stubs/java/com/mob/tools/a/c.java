// Stand-in for MobTools' permission helper (com.mob.tools.a.c), written for this project's callers.
package com.mob.tools.a;

import android.content.Context;

public class c {

    private static final c INSTANCE = new c();

    public static c a(Context context) {
        return INSTANCE;
    }

    /** The permission checker: this object itself. */
    public c d() {
        return this;
    }

    /** No permission is granted to the SDK. */
    public boolean e(String permission) {
        return false;
    }
}
