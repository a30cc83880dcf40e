// Stand-in for MobTools' ReflectHelper (com.mob.tools.utils.ReflectHelper), written for this project's callers.
package com.mob.tools.utils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectHelper {

    /** Returns the name of the class if it can be loaded, else null. */
    public static String importClassNoThrow(String name, String alias) {
        try {
            return Class.forName(name).getName();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Calls a static method chosen by name and arguments; any failure gives defValue. */
    public static Object invokeStaticMethodNoThrow(String className, String name, Object defValue,
                                                   Object... args) {
        try {
            return find(Class.forName(className), name, args).invoke(null, args);
        } catch (Throwable t) {
            return defValue;
        }
    }

    /** Calls an instance method with the given parameter types; the method's own errors are thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object receiver, String name, Object[] args,
                                             Class<?>[] types) throws Throwable {
        Method m = find(receiver.getClass(), name, types);
        try {
            return (T) m.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** As above, but any failure gives defValue. */
    public static <T> T invokeInstanceMethod(Object receiver, String name, Object[] args,
                                             Class<?>[] types, T defValue) {
        try {
            return invokeInstanceMethod(receiver, name, args, types);
        } catch (Throwable t) {
            return defValue;
        }
    }

    /** Calls an instance method chosen by name and arguments; any failure gives defValue. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethodNoThrow(Object receiver, String name, T defValue,
                                                    Object... args) {
        try {
            return (T) find(receiver.getClass(), name, args).invoke(receiver, args);
        } catch (Throwable t) {
            return defValue;
        }
    }

    private static Method find(Class<?> cls, String name, Class<?>[] types)
            throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return cls.getMethod(name, types);
    }

    private static Method find(Class<?> cls, String name, Object[] args)
            throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type.isPrimitive()) {
                // The wrapper class of a primitive, taken from a one-element array of it.
                type = Array.get(Array.newInstance(type, 1), 0).getClass();
            }
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
