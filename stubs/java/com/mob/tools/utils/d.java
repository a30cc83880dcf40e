// Stand-in for MobTools' location-provider check (com.mob.tools.utils.d), written for this project's callers.
package com.mob.tools.utils;

public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** No provider is allowed. */
    public boolean a(String provider) {
        return false;
    }
}
