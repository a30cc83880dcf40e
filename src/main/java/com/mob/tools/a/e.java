/*
 * A process-wide singleton that wraps package, location, network and interface queries made with
 * one Context. Most public methods check a gate before querying, either com.mob.commons.d,
 * CSCenter, a permission or c.a(...). When the gate fails they return null, -1 or a default. Many
 * calls go through ReflectHelper or DH using method and class names built by q_2.b. Package info
 * for the app's own package is cached by the private a(key, task, ...) method, which uses three
 * maps keyed by "gpisys-<pkg>-<flags>". The constructor fills that cache ahead of time.
 */
package com.mob.tools.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.mob.commons.CSCenter;
import com.mob.commons.a.l;
import com.mob.commons.q_2;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取已安装的应用信息 防崩溃类
 */
public class e {

    /**
     * volatile so the double-checked locking in a(Context) publishes a fully built instance.
     */
    private static volatile e b;

    private Context a;
    private PackageManager d_3;
    private String h;

    // 缓存项是否已被访问
    // key为键，value为访问次数
    private ConcurrentHashMap<String, Integer> f;
    /**
     * Expiry time in milliseconds per key. It is only written when perfix > 0, and every shown
     * call passes 0.
     */
    private ConcurrentHashMap<String, Long> g;
    /**
     * Non-null task results per key; null results are never stored.
     */
    private ConcurrentHashMap<String, Object> e_3;

    /**
     * System service found lazily on first use and shared by b() and c().
     */
    private Object c_3;

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static e a(Context context) {
        if (b == null) {
            synchronized (e.class) {
                if (b == null) {
                    b = new e(context);
                }
            }
        }
        return b;
    }

    private e(Context context) {
        this.a = context;
        e_3 = new ConcurrentHashMap<String, Object>();
        f = new ConcurrentHashMap<String, Integer>();
        g = new ConcurrentHashMap<String, Long>();
        h = context.getPackageName();
        // Prefetches own-package info with the combined flag mask, which stores it under that
        // mask's cache key. A failure here is only logged.
        try {
            // 预取
            a(h, PackageManager.GET_META_DATA
                    | PackageManager.GET_SIGNATURES
                    | PackageManager.GET_ACTIVITIES);
        } catch (Throwable t) {
            MobLog.getInstance().d(t);
        }

    }

    public String a(final String key) {
        return a(key, "");
    }

    /**
     * Calls a static method on a class loaded by name, passing defValue then key. A null result
     * gives defValue; anything else goes through String.valueOf.
     */
    public String a(final String key, String defValue) {
        Object obj = ReflectHelper.invokeStaticMethodNoThrow(ReflectHelper
                        .importClassNoThrow(q_2.b("027cdQcbcidcchcbecdcegecdicjeg%he0cefjcidcVie6ci,h^ch8eGeg"), null),
                q_2.b("003OddVeh"), defValue, key);
        return obj == null ? defValue : String.valueOf(obj);
    }

    /**
     * Returns null instead of throwing; the error is logged as a warning.
     */
    public Enumeration<NetworkInterface> a() {
        try {
            return NetworkInterface.getNetworkInterfaces();
        } catch (Throwable t) {
            MobLog.getInstance().w(t);
        }

        return null;
    }

    /**
     * 接口：根据 intent queryIntentActivities
     */
    public List<ResolveInfo> a(Intent intent, int flag) {
        // Only runs when d.b() is true; it then calls the package manager reflectively with
        // (Intent, int). Otherwise the result is null.
        if (com.mob.commons.d.b()) {
            return ReflectHelper.invokeInstanceMethod(a.getPackageManager(),
                    q_2.b("0194cdcfQeAcicjdh'dhedhBdi(eTciccch[be8eg"),
                    new Object[]{intent, flag},
                    new Class[]{Intent.class, int.class},
                    null);
        }
        return null;
    }

    /**
     * 接口：根据 intent resolveActivity
     */
    public ResolveInfo b(Intent intent, int flag) {
        if (com.mob.commons.d.b()) {
            return ReflectHelper.invokeInstanceMethod(a.getPackageManager(),
                    q_2.b("015*ci2e]egdc fEcc!e6dk+bh0chccch]h*cj"),
                    new Object[]{intent, flag},
                    new Class[]{Intent.class, int.class},
                    null);
        }
        return null;
    }

    /**
     * 根据包名获取包信息
     *
     * @param pkg：  包名
     * @param flags: PackageManager.GET_ACTIVITIES, etc
     */
    public Object a(final String pkg, final int flags) throws Throwable {
        // Package manager fetched lazily and shared with b(String, int).
        if (d_3 == null) {
            d_3 = a.getPackageManager();
        }

        // The own package takes the cached path, whatever d.b() says. Other packages need d.b()
        // and are fetched fresh each time.
        boolean isSelf = pkg.equals(h);
        if (isSelf || com.mob.commons.d.b()) {
            if (isSelf) {
                final int finalFlag;
                if (flags == 0 || flags == PackageManager.GET_ACTIVITIES
                        || flags == PackageManager.GET_META_DATA
                        || flags == PackageManager.GET_SIGNATURES) {
                    finalFlag = PackageManager.GET_META_DATA
                            | PackageManager.GET_SIGNATURES
                            | PackageManager.GET_ACTIVITIES;
                } else {
                    finalFlag = flags;
                }

                String cacheKey = "gpisys-" + pkg + "-" + finalFlag;
                Object pi = a(cacheKey, new a<Object>() {
                    @Override
                    protected Object a() throws Throwable {
                        return e.this.c(pkg, finalFlag);
                    }
                }, null);
                if (pi != null) {
                    return pi;
                }
                // If the mask lookup produced null, it retries under the caller's own flags. When
                // flags already equal the mask, both keys match. The second call then sees a count
                // with no value and returns null without running the task.
                if (finalFlag == (PackageManager.GET_META_DATA
                        | PackageManager.GET_SIGNATURES
                        | PackageManager.GET_ACTIVITIES)) {
                    cacheKey = "gpisys-" + pkg + "-" + flags;
                    pi = a(cacheKey, new a<Object>() {
                        @Override
                        protected Object a() throws Throwable {
                            return e.this.c(pkg, flags);
                        }
                    }, null);
                    if (pi != null) {
                        return pi;
                    }
                }

                return pi;
            }

            return c(pkg, flags);
        }

        return null;
    }

    private Object c(String pkg, final int flags) throws Throwable {
        // Up to API 25 it calls the package manager reflectively with (String, int). On later
        // versions it hands the context, package and flags to k.a.
        if (Build.VERSION.SDK_INT <= 25) {
            return DH.SyncMtd.invokeInstanceMethod(d_3,
                    q_2.b("014)ddUehUfj]cb]ck'c8ddPe[dhAd=dedc"),
                    new Object[]{pkg, flags},
                    new Class[]{String.class, int.class});
        } else {
            return k.a(a, pkg, flags);
        }
    }


    /**
     * 请求地理位置更新
     */
    public void a(String provider, long minTime, float minDistance,
                  Object listener) {
        // Requires d.e() and a true utils.d check for the provider. The reflective call adds a
        // Looper from l.a().c(); the listener's parameter type is a class loaded by name. Any
        // failure is logged as a warning.
        if (com.mob.commons.d.e()) {
            try {
                if (com.mob.tools.utils.d.a().a(provider)) {
                    Object locationManager = DH.SyncMtd.getSystemServiceSafe(
                            q_2.b("008f3dcLbch0chdc4d"));
                    Class<?> cls = Class.forName(q_2.b("033cdFcbcidcchcbecQf-dcZbchJchdc<d5ec" +
                            "ebdcQbch;chdc.dIebchegQhede-ci"));
                    if (locationManager != null) {
                        ReflectHelper
                                .invokeInstanceMethod(
                                        locationManager,
                                        q_2.b("022Uci;e]cdcfLeEegYh[ebdc8bchKchdc;dDdf*iGcb2cheBeg"),
                                        new Object[]{provider, minTime, minDistance, listener,
                                                l.a().c()},
                                        new Class<?>[]{String.class, long.class,
                                                float.class, cls, Looper.class});
                    }
                }
            } catch (Throwable t) {
                MobLog.getInstance().w(t);
            }
        }
    }

    /**
     * 获取地理位置上次更新的信息
     */
    public Object b(String provider) {
        // Null unless d.f() and the provider check both pass, and the service lookup returns
        // non-null.
        if (com.mob.commons.d.f() && com.mob.tools.utils.d.a().a(provider)) {
            Object locationManager = DH.SyncMtd.getSystemServiceSafe(q_2.b("008f8dc2bch,chdcDd"));
            if (locationManager != null) {
                return ReflectHelper.invokeInstanceMethodNoThrow(locationManager,
                        q_2.b("020.ddXehAebXcLeg]h@hb<d8dcee9dVebdcEbchEchdc;d"), null, provider);
            }
        }
        return null;
    }

    /**
     * 获取网络类型
     */
    public int b() {
        // Returns -1 unless c.a(a).d().e(...) is true. Then, if CSCenter allows phone-state data,
        // it calls the cached service reflectively with -1 as fallback. Otherwise it returns
        // CSCenter's stored network type.
        if (c.a(a).d().e(
                q_2.b("035cdJcbcidcchcbec.ie*cicechegegchdcWd!ecfgffdkejcgfjeifkdgffcgdidjdkdjff"))) {
            if (CSCenter.getInstance().isPhoneStateDataEnable()) {
                if (c_3 == null) {
                    c_3 = DH.SyncMtd.getSystemServiceSafe(q_2.b("005ig7dc*de"));
                }
                return ReflectHelper
                        .invokeInstanceMethodNoThrow(
                                c_3, q_2.b("014+dd=ehAdg;eh8eedccickdjcj5ie"), -1);
            } else {
                return CSCenter.getInstance().getNetworkType();
            }
        }
        return -1;
    }

    /**
     * 获取网络类型
     */
    public int c() {
        // Same shape as b(), but gated on API 24+ and a DH permission check, and it calls a
        // different method name.
        if (Build.VERSION.SDK_INT >= 24 && DH.SyncMtd.checkPermission(q_2.b(
                "035cdQcbcidcchcbec>ie cicechegegchdcUdWecfgffdkejcgfjeifkdgffcgdidjdkdjff"))) {
            if (CSCenter.getInstance().isPhoneStateDataEnable()) {
                if (c_3 == null) {
                    c_3 = DH.SyncMtd.getSystemServiceSafe(q_2.b("005ig?dcWde"));
                }
                return ReflectHelper
                        .invokeInstanceMethodNoThrow(c_3,
                                q_2.b("018VddYeh,ej1chc_dgLehVeedccickdjcj'ie"), -1);
            } else {
                return CSCenter.getInstance().getNetworkType();
            }
        }
        return -1;
    }

    /**
     * 获取网络接口的地址信息
     */
    public Enumeration<InetAddress> a(NetworkInterface ni) {
        // Reflective no-throw call on the given interface, with no arguments.
        return ReflectHelper.invokeInstanceMethodNoThrow(ni,
                q_2.b("0167ddTeh=dhMdeh5dkcbcbciIeYegeg)e eg"), null);
    }

    /**
     * 根据包名获取应用信息，并进行防崩溃
     *
     * @param pkg:    包名
     */
    public ApplicationInfo b(String pkg, int getMeta)
            throws PackageManager.NameNotFoundException {
        if (d_3 == null) {
            d_3 = a.getPackageManager();
        }
        // Own package or d.b() only; otherwise null. Unlike a(pkg, flags), this is uncached and
        // NameNotFoundException propagates.
        if (TextUtils.equals(pkg, a.getPackageName()) || com.mob.commons.d.b()) {
            return d_3.getApplicationInfo(pkg, getMeta);
        } else {
            return null;
        }
    }

    /**
     * 获取自身应用的 applicationInfo
     */
    public ApplicationInfo d() {
        return a.getApplicationInfo();
    }

    /**
     * No expiry and no forced refresh.
     */
    private <T> T a(String key, a<T> task, T defaultValue) {
        return a(key, task, 0L, defaultValue, false);
    }

    private <T> T a(String key, a<T> task, long perfix, T defaultValue,
                    boolean forceCache) {
        Object value = null;
        try {
            // A null key skips every map, so the task runs on each call.
            if (key == null) {
                // 如果没有key，无法使用缓存，直接通过task去获取
                value = task.a();
            } else {
                Integer number = f.get(key);
                // A key already counted but holding no value returns defaultValue without
                // rerunning, so a lookup that once gave null is never retried unless forceCache is
                // set.
                if (number != null) { // 以及曾经获取过
                    value = e_3.get(key);
                    if (value == null && !forceCache) { // 无法获得缓存，且不允许强制缓存
                        return defaultValue;
                    }
                }

                Long expire = g.get(key);
                // With no stored expiry, an entry never expires.
                boolean expired = expire != null && System.currentTimeMillis() >= expire;
                if (value == null || expired || forceCache) {
                    value = task.a();

                    if (value != null) {
                        e_3.put(key, value);
                        // 添加时间戳
                        if (perfix > 0) {
                            g.put(key, (System.currentTimeMillis() + perfix));
                        }
                    }
                    if (number == null) {
                        // The count rises even for null results, which is what triggers the early
                        // return on the next call.
                        f.put(key, 1);
                    } else {
                        f.put(key, number + 1);
                    }
                }
            }
        } catch (Throwable t) {
            // If the task throws, the count is left unchanged, so the next call tries again. value
            // may still hold an expired cached entry, which is then returned.
            MobLog.getInstance().d(t);
        }

        return value != null ? (T) value : defaultValue;
    }

    /**
     * Work to run on a cache miss; anything it throws is caught and logged by the cache method.
     */
    private static abstract class a<T> {
        protected abstract T a() throws Throwable;
    }
}
