// Stand-in for MobCommons' CSCenter (com.mob.commons.CSCenter), written for this project's callers.
package com.mob.commons;

public class CSCenter {

    private static final CSCenter INSTANCE = new CSCenter();

    public static CSCenter getInstance() {
        return INSTANCE;
    }

    /** Nothing has switched phone-state data off. */
    public boolean isPhoneStateDataEnable() {
        return true;
    }

    /** No network type was configured: unknown. */
    public int getNetworkType() {
        return -1;
    }
}
