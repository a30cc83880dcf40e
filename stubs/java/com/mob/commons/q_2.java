// Stand-in for MobCommons' string helper (com.mob.commons.q_2), written for this project's callers.
package com.mob.commons;

public class q_2 {

    /**
     * The SDK hides its names behind this call. Nothing is decoded here: the argument comes back
     * unchanged.
     */
    public static String b(String s) {
        return s;
    }
}
