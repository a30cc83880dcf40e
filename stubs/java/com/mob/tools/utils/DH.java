// Stand-in for MobTools' DH helper (com.mob.tools.utils.DH), written for this project's callers.
package com.mob.tools.utils;

public class DH {

    public static class SyncMtd {

        public static Object invokeInstanceMethod(Object receiver, String name, Object[] args,
                                                  Class<?>[] types) throws Throwable {
            return ReflectHelper.invokeInstanceMethod(receiver, name, args, types);
        }

        /** No context is known to this stand-in, so there is no service to hand out. */
        public static Object getSystemServiceSafe(String name) {
            return null;
        }

        /** No context is known to this stand-in, so no permission can be confirmed. */
        public static boolean checkPermission(String permission) {
            return false;
        }
    }
}
