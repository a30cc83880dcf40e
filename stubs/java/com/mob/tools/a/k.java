// Stand-in for MobTools' package-info lookup (com.mob.tools.a.k), written for this project's callers.
package com.mob.tools.a;

import android.content.Context;

public class k {

    public static Object a(Context context, String pkg, int flags) throws Throwable {
        return context.getPackageManager().getPackageInfo(pkg, flags);
    }
}
