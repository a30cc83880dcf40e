/*
 * Drives the club screens under Robolectric against the backend replacement and checks both what
 * the views show and what the backend reports. clubHome starts the app twice. The first start only
 * fills the TribeClass preference. The second opens ClubFragment and returns once its
 * membership-check request has been logged. The tests then act through the views: tab selection, a
 * synthetic upward drag, and clicks on labelled text. The login state set through TestHost before
 * or during a test decides whether the mask, the add buttons and the search lead to the login
 * page, the pay page or a club page.
 */
package com.lorrono.tata;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.ClubDetialFragment;
import com.lorrono.tata.fragment.ClubFragment;
import com.lorrono.tata.fragment.ClubListFragment;
import com.lorrono.tata.fragment.ClubSearchFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.PayFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorrono.tata.PublishTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clubs: the club home with its tabs and members-only mask, the lists, the search and a club's page. */
public class ClubTest extends AppTest {

    /** Starts the app once, so its settings (the TribeClass tabs) are stored, then opens the club home. */
    static MainActivity clubHome() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.start(MainActivity.class, new Intent(app, MainActivity.class));
        // Polls for up to 10 s until the preference holds a non-empty string, so the second start
        // below finds the settings already stored.
        TestHost.waitFor("settings", () -> !PreferenceUtils.getString("TribeClass", "").isEmpty(), 10000);
        String check = "GET api.example/api/feeds/validity";
        // Counts the validity requests logged so far. The wait below then passes only on a new
        // one, not on one left by the first start or an earlier test.
        int checks = PublishTest.logCountUnchecked(check);
        MainActivity a = TestHost.start(MainActivity.class, MainActivity.of(app, ClubFragment.class));
        // The mask follows this check, so reading it before the request lands would see the old
        // state. The settle gives the main thread time after the request is logged.
        TestHost.waitFor("the membership check", () -> PublishTest.logCountUnchecked(check) > checks, 5000);
        TestHost.settle(300);
        return a;
    }

    /**
     * Only pages whose view exists are returned. Null therefore means either absent or not yet
     * created, which is why callers poll on it.
     */
    static ClubListFragment page(Fragment club, String type) {
        for (Fragment f : club.getChildFragmentManager().getFragments()) {
            if (f instanceof ClubListFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                return (ClubListFragment) f;
            }
        }
        return null;
    }

    /** A finger drags up across the view (the load-more gesture). */
    static void pullUp(View v) {
        // Every event shares down time t. The moves step y from 500 to 100 in 100-px steps 10 ms
        // apart, and the lift is at y 100: a 500-px drag upward from y 600.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 600 - i * 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The add button of the list row with this title. */
    static TextView button(RecyclerView rows, String title) {
        // Takes the grandparent of the title text as the row, so this relies on the title sitting
        // two levels below the row's root view.
        return ((View) TestHost.findText(rows, title).getParent().getParent()).findViewById(R.id.btn_follow);
    }

    /** Whether the backend lists this club among the stored user's clubs. */
    static boolean mine(String sn) throws Exception {
        // A non-null match from the club list request with type -1 and page 1 counts as
        // membership.
        return PublishTest.find("http://club-api.example/api/tribe/Tribe_list?type=-1&page=1", "sn", sn) != null;
    }

    @Test
    public void clubListPagesAndAClubPageCopiesSignsUpReportsAndLeaves() throws Exception {
        // Logged in, the membership check hides the mask, which the first assertion checks.
        TestHost.login("13800000004");
        MainActivity a = clubHome();
        Fragment club = top(a);
        assertEquals(View.GONE, club.getView().findViewById(R.id.mask).getVisibility());
        QMUITabSegment tabs = club.getView().findViewById(R.id.tabSegment);
        // There are four tabs. Index 2 is the page whose type argument is "2", looked up again
        // through page() after the switch.
        assertEquals(4, tabs.getTabCount());
        tabs.selectTab(2);
        TestHost.waitFor("the 运动 page", () -> page(club, "2") != null, 5000);
        View list = page(club, "2").getView();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Page 1 holds 3 rows and a banner with 2 real items. The pull-up loads page 2, which adds
        // one row for 4 in all.
        TestHost.waitFor("page 1", () -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals(2, ((Banner) list.findViewById(R.id.banner)).getRealCount());
        pullUp(list.findViewById(R.id.refreshLayout));
        TestHost.waitFor("page 2", () -> rows.getAdapter().getItemCount() == 4, 5000);

        // Tapping add on the 夜跑团 row opens its page. The wait also needs the number text, because
        // the fragment can be on top before its data arrives.
        button(rows, "夜跑团").performClick();
        TestHost.waitFor("the club page", () -> top(a) instanceof ClubDetialFragment
                && TestHost.findText(top(a).getView(), "编号：T1004") != null, 5000);
        View d = top(a).getView();
        assertTrue(TestHost.texts(d).contains("夜跑团，欢迎加入"));
        assertEquals("file:///android_asset/club_detial.html",
                shadowOf((WebView) ((ViewGroup) d.findViewById(R.id.webview_container)).getChildAt(0)).getLastLoadedUrl());
        // The join is checked on the backend first. The row of the list still held in rows must
        // then turn to 已添加.
        assertTrue(mine("T1004"));
        TestHost.waitFor("joined in the list", () -> "已添加".equals(TestHost.text(button(rows, "夜跑团"))), 5000);

        // Copying puts the bare number T1004 on the clipboard, and ShadowToast yields the latest
        // toast's text.
        TestHost.clickText(d, "复制");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("T1004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("编号已复制到粘贴板！", ShadowToast.getTextOfLatestToast());
        // Sign-up and report each start an activity. getNextStartedActivity takes the next started
        // intent, so each is read right after its own click.
        TestHost.clickText(d, "报名");
        Intent signUp = shadowOf(a).getNextStartedActivity();
        assertEquals(ByWebViewActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals("http://app.example/tribe/join.html?sn=T1004", signUp.getStringExtra("url"));
        d.findViewById(R.id.topbar_right_change_button).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals("file:///android_asset/widget/report.html", report.getStringExtra("startUrl"));

        // The about button opens a confirm dialog. Confirming with 确定 returns to the club home,
        // and both the row button (back to 添加) and the backend must show the club gone.
        d.findViewById(R.id.topbar_right_about_button).performClick();
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
        TestHost.waitFor("back to the clubs", () -> top(a) == club, 5000);
        assertEquals("添加", TestHost.text(button(rows, "夜跑团")));
        assertFalse(mine("T1004"));
    }

    @Test
    public void membersOnlyMaskFollowsTheMembershipCheck() throws Exception {
        // There is no login here, so the check leaves the mask visible. Its 开通会员 button opens the
        // login page.
        MainActivity a = clubHome();
        View mask = top(a).getView().findViewById(R.id.mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        TestHost.clickText(mask, "开通会员");
        assertTrue(top(a) instanceof LoginFragment);
        // Popping the login page shows the same mask view again, so after login the same button is
        // tapped and must now open the pay page.
        a.popBackStack();
        TestHost.login("13800000001");
        TestHost.clickText(mask, "开通会员");
        assertTrue(top(a) instanceof PayFragment);
    }

    @Test
    public void searchByNumberOpensTheClubOrTheLoginPage() throws Exception {
        MainActivity a = clubHome();
        TestHost.clickText(top(a).getView(), "搜索部落");
        assertTrue(top(a) instanceof ClubSearchFragment);
        View s = top(a).getView();
        // With the box empty, 搜索 is refused with the toast checked below.
        TestHost.clickText(s.findViewById(R.id.topbar), "搜索");
        assertEquals("请输入搜索编号", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.et_search)).setText("T1007");
        TestHost.clickText(s.findViewById(R.id.topbar), "搜索");
        RecyclerView rows = s.findViewById(R.id.recyclerView);
        // The number T1007 must yield exactly one row, titled 读书会.
        TestHost.waitFor("the result", () -> rows.getAdapter().getItemCount() == 1 && TestHost.findText(rows, "读书会") != null, 5000);
        // Adding while logged out opens the login page. After login, the same tap opens the club
        // page for T1007.
        TestHost.clickText(rows, "添加");
        assertTrue(top(a) instanceof LoginFragment);
        a.popBackStack();
        TestHost.login("13800000002");
        TestHost.clickText(rows, "添加");
        TestHost.waitFor("the club page", () -> top(a) instanceof ClubDetialFragment
                && TestHost.findText(top(a).getView(), "编号：T1007") != null, 5000);

        // Opens a club page straight from arguments with post id 12. The backend answers with the
        // refusal toast, and the page then shows no 复制 label.
        Bundle args = new Bundle();
        args.putInt("post_id", 12);
        args.putString("post", "{\"id\":12}");
        MainActivity b = PublishTest.open(ClubDetialFragment.class, args);
        TestHost.waitFor("the refusal", () -> "审核未通过，请整改后再次提交！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(TestHost.findText(top(b).getView(), "复制"));
    }
}
