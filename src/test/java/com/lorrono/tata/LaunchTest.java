package com.lorrono.tata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorrono.tata.common.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch: the privacy dialog on the first run, its two answers, the splash ad, MainActivity. */
public class LaunchTest extends AppTest {

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        return TestHost.start(LauncherActivity.class, launch);
    }

    @Test
    public void firstRunShowsPrivacyDialogAndConfirmGoesOnToMain() {
        Activity a = launch();
        assertNotNull("privacy dialog", TestHost.dialog());
        java.util.List<String> texts = TestHost.texts(TestHost.dialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("服务协议和隐私政策"));
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
        assertEquals(1, PreferenceUtils.getInt("privacyStatus", 0));
        TestHost.waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelEndsTheApp() {
        Activity a = launch();
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "取消");
        assertTrue(a.isFinishing());
        assertEquals(0, PreferenceUtils.getInt("privacyStatus", 0));
    }

    @Test
    public void laterLaunchSkipsTheDialog() {
        PreferenceUtils.setInt("privacyStatus", 1);
        Activity a = launch();
        assertNull(TestHost.dialog());
        TestHost.waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null, 10000);
    }
}
