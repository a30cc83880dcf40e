// Stand-in for MobCommons' privacy gates (com.mob.commons.d), written for this project's callers.
package com.mob.commons;

public class d {

    /** Gate for querying other packages: closed. */
    public static boolean b() {
        return false;
    }

    /** Gate for location updates: closed. */
    public static boolean e() {
        return false;
    }

    /** Gate for the last known location: closed. */
    public static boolean f() {
        return false;
    }
}
