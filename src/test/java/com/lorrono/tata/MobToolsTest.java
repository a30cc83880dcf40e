/*
 * Exercises e through the instance that e.a(context) returns, and asserts only the values its
 * calls give back for this test's own package and for foreign inputs. The first test steps through
 * the lookups in turn, and the second checks which own-package lookups return the same object.
 */
package com.lorrono.tata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mob.tools.a.e;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.NetworkInterface;
import java.util.Enumeration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** com.mob.tools.a.e: its calls answer (defaults where the hidden names stay encoded) without throwing. */
public class MobToolsTest extends AppTest {

    @Test
    public void callsAnswerWithoutThrowing() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        e tools = e.a(context);
        // The test requires the identical instance for a second call with the same context.
        assertSame(tools, e.a(context));
        assertEquals("", tools.a("ro.build.version.release"));
        assertEquals("none", tools.a("ro.build.version.release", "none"));
        assertEquals(pkg, ((PackageInfo) tools.a(pkg, PackageManager.GET_ACTIVITIES)).packageName);
        assertEquals(pkg, tools.b(pkg, PackageManager.GET_META_DATA).packageName);
        assertEquals(pkg, tools.d().packageName);
        // the SDK's gates for other apps, intents and location are closed; no permission is granted
        assertNull(tools.a("com.example.other", 0));
        assertNull(tools.b("com.example.other", 0));
        assertNull(tools.a(new Intent(Intent.ACTION_VIEW), 0));
        assertNull(tools.b(new Intent(Intent.ACTION_VIEW), 0));
        tools.a("gps", 1000L, 1f, new Object());
        assertNull(tools.b("gps"));
        assertEquals(-1, tools.b());
        assertEquals(-1, tools.c());
        Enumeration<NetworkInterface> interfaces = tools.a();
        // The interface check runs only when the machine running the test reports at least one
        // network interface.
        if (interfaces != null && interfaces.hasMoreElements()) {
            assertNull(tools.a(interfaces.nextElement()));
        }
    }

    @Test
    public void ownPackageLookupsShareThePrefetchedEntry() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        e tools = e.a(context);
        Object prefetched = tools.a(pkg, 0);
        // The flag values for activities, meta-data and signatures must all yield the very object
        // that the call with flag 0 returned.
        assertSame(prefetched, tools.a(pkg, PackageManager.GET_ACTIVITIES));
        assertSame(prefetched, tools.a(pkg, PackageManager.GET_META_DATA));
        assertSame(prefetched, tools.a(pkg, PackageManager.GET_SIGNATURES));
        Object withPermissions = tools.a(pkg, PackageManager.GET_PERMISSIONS);
        // GET_PERMISSIONS gets an object of its own, and a repeated call returns that same object
        // again.
        assertNotSame(prefetched, withPermissions);
        assertSame(withPermissions, tools.a(pkg, PackageManager.GET_PERMISSIONS));
    }
}
