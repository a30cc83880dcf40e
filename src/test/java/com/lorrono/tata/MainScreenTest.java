/*
 * Starts MainActivity directly and checks what it builds and fetches: the stored settings, the
 * three-tab pager, and the dialogs raised by the update, fee and membership checks. start() is the
 * shared entry point and blocks until the tab segment holds three tabs. The helpers then read the
 * pager's fragments by their pager tag, find showing dialogs by their text, and read the private
 * membership flag by reflection. Tests change their inputs before start(), such as the package's
 * version name or the default proxy selector, and one test posts an EventBus message so that the
 * activity checks membership again.
 */
package com.lorrono.tata;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.MemberFragment;
import com.lorrono.tata.fragment.PublishHomeFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: settings load, the three tabs, the update dialog, the fee check, the membership check. */
public class MainScreenTest extends AppTest {

    private MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = TestHost.start(MainActivity.class, new Intent(app, MainActivity.class));
        // Waiting for all three tabs, for up to 10000 ms, lets each test read the tab segment and
        // the pager without racing the start.
        TestHost.waitFor("the tabs", () -> a.mTabSegment.getTabCount() == 3, 10000);
        return a;
    }

    /** The showing dialog whose texts hold this title, or null. */
    static Dialog shownDialog(String title) {
        // The isShowing check skips dialogs that were shown earlier and have since been dismissed;
        // the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && TestHost.texts(d.getWindow().getDecorView()).contains(title)) return d;
        }
        return null;
    }

    /** Taps the tab view as a finger does (the tab views answer touches, not performClick). */
    private static void tapTab(MainActivity a, int index) {
        List<View> tabs = new ArrayList<>();
        collectTabs(a.mTabSegment, tabs);
        View v = tabs.get(index);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later, both at (5, 5) inside the tab, make a tap;
        // settle(300) comes before the caller reads the pager.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestHost.settle(300);
    }

    /**
     * Searches depth first, so the list keeps the tabs in child order and index 0 is the first tab
     * the segment holds; the search does not look inside a QMUITabView it has found.
     */
    private static void collectTabs(View v, List<View> out) {
        if (v instanceof QMUITabView) out.add(v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTabs(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static Fragment page(MainActivity a, int position) {
        // Uses the tag form "android:switcher:<pager id>:<position>" that FragmentPagerAdapter
        // gives its pages, so position 2 finds the third page; the result is null if that page was
        // never created.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_view_pager + ":" + position);
    }

    private static int isValidity(MainActivity a) {
        try {
            // is_validity is private to MainActivity, so it is read by reflection; the checked
            // exception is rethrown unchecked so the method can run inside a waitFor lambda.
            Field f = MainActivity.class.getDeclaredField("is_validity");
            f.setAccessible(true);
            return f.getInt(a);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void startStoresSettingsAndTheTabsShowTheirPages() {
        MainActivity a = start();
        JSONObject setting = JSON.parseObject(PreferenceUtils.getString("setting", ""));
        assertEquals("旅行,美食,摄影,猫咪,周末", setting.getString("hot_keys"));
        assertEquals(5, PreferenceUtils.getInt("watch_time", 0));
        // Each class list is also stored under its own key, and it must equal the array of the
        // same name inside the stored setting.
        for (String cls : new String[]{"VideoClass", "TribeClass", "ToutiaoClass", "FeedsClass"}) {
            assertEquals(cls, setting.getJSONArray(cls), JSON.parseArray(PreferenceUtils.getString(cls, "")));
        }
        assertEquals("首页", a.mTabSegment.getTab(0).getText());
        assertEquals("发布", a.mTabSegment.getTab(1).getText());
        assertEquals("我的", a.mTabSegment.getTab(2).getText());
        assertTrue(page(a, 0) instanceof WeiboFragment);
        assertTrue(page(a, 0).getUserVisibleHint());

        tapTab(a, 1);
        assertEquals(1, a.mViewPager.getCurrentItem());
        assertTrue(page(a, 1) instanceof PublishHomeFragment);
        assertTrue(TestHost.texts(page(a, 1).getView()).contains("发布动态"));
        tapTab(a, 2);
        assertEquals(2, a.mViewPager.getCurrentItem());
        assertTrue(page(a, 2) instanceof MemberFragment);
        assertTrue(page(a, 2).getUserVisibleHint());
        // The chosen tab is persisted: after the third tab is tapped, the stored "tab_index" is 2.
        assertEquals(2, PreferenceUtils.getInt("tab_index", 0));
        tapTab(a, 0);
        assertTrue(page(a, 0).getUserVisibleHint());
        assertNull("the current version is offered no update", shownDialog("发现新版本"));
    }

    @Test
    public void feeCheckRefusesWithADialogThatStays() {
        start();
        TestHost.waitFor("the fee check's dialog", () -> shownDialog("提示") != null, 10000);
        Dialog d = shownDialog("提示");
        assertTrue(TestHost.texts(d.getWindow().getDecorView()).toString(),
                TestHost.texts(d.getWindow().getDecorView()).contains("授权校验未通过，请联系开发者获取授权。"));
        TestHost.clickText(d.getWindow().getDecorView(), "确定");
        // Pressing 确定 must leave the fee refusal on screen, so the user cannot get past it.
        assertTrue("the refusal is not dismissable", d.isShowing());
    }

    @Test
    public void olderVersionGetsTheUpdateDialogAndItsLinkOpensTheDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // The version name is lowered before start(), so the update check sees an older installed
        // version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity a = start();
        Dialog d = shownDialog("发现新版本");
        assertTrue(TestHost.texts(d.getWindow().getDecorView()).contains("新版本修复了若干问题"));
        TestHost.clickText(d.getWindow().getDecorView(), "去更新");
        assertFalse(d.isShowing());
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://app.example/download/latest.apk", open.getDataString());
    }

    @Test
    public void membershipFollowsTheStoredUsersValidity() throws Exception {
        TestHost.login("13800000004");
        MainActivity a = start();
        TestHost.waitFor("a member", () -> isValidity(a) == 1, 10000);
        // user 3 has the VIP flag but an expired validity; a paid order makes the app check again
        TestHost.login("13800000003");
        // Only event_type is set in the message; the wait below allows 10000 ms for the new check
        // to clear the flag to 0.
        JSONObject msg = new JSONObject();
        msg.put("event_type", "pay_successEvent");
        EventBus.getDefault().post(new MessageEvent(msg));
        TestHost.waitFor("not a member", () -> isValidity(a) == 0, 10000);
    }

    @Test
    public void failingSettingsLoadStillBuildsTheTabs() {
        // The default selector is kept so that the finally block can restore it; without that,
        // later tests in the same JVM would still send the settings host to the closed port.
        ProxySelector saved = ProxySelector.getDefault();
        // the settings host is unreachable: its connections go to a closed port
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the settings host is redirected; every other host goes direct, so the rest
                // of the start still reaches the backend.
                return "jz.app.example".equals(uri.getHost())
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            MainActivity a = start();
            // The failed load stores nothing, so "setting" stays empty.
            assertEquals("", PreferenceUtils.getString("setting", ""));
            assertEquals("我的", a.mTabSegment.getTab(2).getText());
            assertTrue(page(a, 0) instanceof WeiboFragment);
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
