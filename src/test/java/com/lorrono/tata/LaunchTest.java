/*
 * Drives the app's first screen under Robolectric: launch() resolves the package's launcher intent
 * and starts it through TestHost, and each test then answers or skips the privacy dialog. The
 * stored "privacyStatus" preference ties the steps together: confirming writes 1, while cancelling
 * and following the policy links leave it at 0, and a preset 1 makes a launch go straight on. The
 * started MainActivity and the policy pages are read from the Robolectric shadow of the launching
 * activity.
 */
package com.lorrono.tata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrono.tata.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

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
        // Asserting the resolved component ties the test to the manifest's launcher entry rather
        // than to a class chosen by hand.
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
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity; the wait allows up to 10000 ms for the start that follows
        // the confirm.
        TestHost.waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void policyLinksOpenTheirPagesInCommonHeaderActivity() {
        Activity a = launch();
        TextView message = findSpanned(TestHost.dialog().getWindow().getDecorView());
        Spanned text = (Spanned) message.getText();
        // Each row holds the link text as shown in the message, then the url extra and the title
        // extra that its page must receive.
        String[][] links = {
                {"《用户协议》", "http://privacy.app.example/privacy-b.html", "服务协议"},
                {"《隐私政策》", "http://privacy.app.example/privacy.html", "隐私条款"},
                {"个人信息收集清单", "http://privacy.app.example/privacy-c.html", "个人信息收集清单"},
                {"第三方SDK列表", "http://privacy.app.example/privacy-d.html", "第三方SDK列表"}};
        for (String[] link : links) {
            int at = text.toString().indexOf(link[0]);
            QMUITouchableSpan[] spans = text.getSpans(at, at + link[0].length(), QMUITouchableSpan.class);
            // Exactly one touchable span must cover the range of the link text.
            assertEquals(link[0], 1, spans.length);
            spans[0].onClick(message);
            // Each started intent is taken off the queue at once, so every pass reads only the
            // page that its own link opened.
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals(CommonHeaderActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(link[1], page.getStringExtra("url"));
            assertEquals(link[2], page.getStringExtra("title"));
        }
        assertNotNull("the dialog stays for the answer", TestHost.dialog());
        assertEquals(0, PreferenceUtils.getInt("privacyStatus", 0));
    }

    /**
     * Walks the dialog's view tree depth first and returns the first TextView with styled text
     * that holds the 《隐私政策》 link, or null when no view holds it.
     */
    private static TextView findSpanned(View v) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned
                && ((TextView) v).getText().toString().contains("《隐私政策》")) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findSpanned(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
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
        // Written before launch, so the launcher finds the earlier consent already stored.
        PreferenceUtils.setInt("privacyStatus", 1);
        Activity a = launch();
        assertNull(TestHost.dialog());
        // No assertion follows: the test ends on this wait for a started activity.
        TestHost.waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null, 10000);
    }
}
