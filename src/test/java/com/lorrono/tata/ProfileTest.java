/*
 * Checks the 我的 tab and the user profile pages against the test backend. Helpers find the member
 * fragment, pop the back stack synchronously, wait for a list inside a CommonHeaderFragment to
 * reach a row count, read the top bar title and simulate a pull-up gesture for paging. The tests
 * build their data through the backend with new users, follows and collections. They store one
 * user as the current user in preferences and post a userinfo_update event so the member page
 * shows that user. They then follow the page's links and compare counts and texts with what the
 * backend reports.
 */
package com.lorrono.tata;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.CommonHeaderFragment;
import com.lorrono.tata.fragment.FansListFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.MemberFragment;
import com.lorrono.tata.fragment.OrdersListFragment;
import com.lorrono.tata.fragment.SettingFragment;
import com.lorrono.tata.fragment.UserCenterFragment;
import com.lorrono.tata.fragment.UserCollectionFragment;
import com.lorrono.tata.fragment.UserInfoFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.lorrono.tata.AccountTest.memberTab;
import static com.lorrono.tata.AccountTest.open;
import static com.lorrono.tata.AccountTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的, a user's profile with its fans and following lists, favourites, orders. */
public class ProfileTest extends AppTest {

    static View member(MainActivity a) {
        // The member tab is found among all of the activity's fragments rather than read as the
        // top fragment. If none is a MemberFragment, the test fails with an AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberFragment) return f.getView();
        }
        throw new AssertionError("no 我的");
    }

    static void back(MainActivity a) {
        // popBackStackImmediate runs the pop synchronously, so the next assertion already sees the
        // previous page on top.
        a.getSupportFragmentManager().popBackStackImmediate();
    }

    /** The list page inside the top CommonHeaderFragment, once its rows have come. */
    static RecyclerView list(MainActivity a, Class<?> page, int rows) {
        // The cast assumes the last opened page is hosted in a CommonHeaderFragment; any other top
        // fragment throws ClassCastException.
        CommonHeaderFragment header = (CommonHeaderFragment) top(a);
        // The hosted list is added as the header's first child fragment some time after opening,
        // so both its presence and its type are polled.
        TestHost.waitFor(page.getSimpleName(), () -> header.getChildFragmentManager().getFragments().size() > 0
                && page.isInstance(header.getChildFragmentManager().getFragments().get(0)), 10000);
        View v = header.getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView rv = v.findViewById(R.id.recyclerView);
        // For a count of 0, the wait also ends when the nodata view becomes visible. For other
        // counts only an exact item count ends it, so an extra or missing row fails by timeout
        // after 10 seconds.
        TestHost.waitFor(rows + " rows", () -> rv.getAdapter().getItemCount() == rows
                || rows == 0 && v.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000);
        // The short settle lets rows lay out before callers read their texts.
        TestHost.settle(100);
        return rv;
    }

    static String title(MainActivity a) {
        return ((QMUITopBarLayout) top(a).getView().findViewById(R.id.topbar)).getTopBar().getTitle().toString();
    }

    /** Scrolls the list to its end and drags it up, as a user asks for the next page. */
    static void pullUp(RecyclerView rv) {
        // Scrolling to the last row puts the list at its end, so the drag that follows reads as a
        // pull for the next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestHost.settle(100);
        // The gesture goes to the list's parent rather than to the list, so the wrapping layout
        // receives the drag.
        View layout = (View) rv.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag starts centred at 80% of the parent's height and moves up 50 and then 400
        // pixels. With a height of 1000, it runs from y 800 to y 400.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y - 50},
                {MotionEvent.ACTION_MOVE, y - 400}, {MotionEvent.ACTION_UP, y - 400}}) {
            // Down time and event time are the same t. The int cast turns the float stored in the
            // array back into the MotionEvent action constant.
            MotionEvent ev = MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0);
            layout.dispatchTouchEvent(ev);
            // Each obtained event is recycled once it has been dispatched.
            ev.recycle();
        }
    }

    @Test
    public void memberHeadersAndEntries() throws Exception {
        MainActivity a = memberTab();
        View m = member(a);
        // When logged out, the header offers login and has no real-name entry.
        assertTrue(TestHost.texts(m).contains("点击登录"));
        assertFalse(TestHost.texts(m).contains("实名认证"));
        // Favourites need a user, so while logged out the tap lands on the login page.
        TestHost.clickText(m, "我的收藏");
        open(a, LoginFragment.class);
        back(a);
        m.findViewById(R.id.topbar_right_change_button).performClick();
        open(a, SettingFragment.class);
        back(a);

        TestHost.login("13800000001");
        JSONObject event = new JSONObject();
        event.put("event_type", "userinfo_update");
        // The event is posted after each change of the stored user so the member page shows the
        // new one.
        EventBus.getDefault().post(new MessageEvent(event));
        List<String> texts = TestHost.texts(m);
        assertTrue(texts.toString(), texts.contains("小明") && texts.contains("简介：爱旅行的程序员") && texts.contains("实名认证"));
        // The verified badge stays hidden for this user.
        assertEquals(View.GONE, m.findViewById(R.id.iconv).getVisibility());
        // The avatar is checked by class name, waiting until the image loader has set its own
        // drawable type.
        TestHost.waitFor("the avatar", () -> ((android.widget.ImageView) m.findViewById(R.id.avatar)).getDrawable()
                .getClass().getSimpleName().equals("PicassoDrawable"), 10000);

        TestHost.clickText(m, "小明");
        TestHost.waitFor("own profile", () -> top(a) instanceof UserCenterFragment
                && TestHost.texts(top(a).getView()).contains("爱旅行的程序员"), 10000);
        back(a);

        // Fresh users keep the counts predictable. me follows users 2 and 3 and fan follows me, so
        // the following list should have two rows and the fans list one.
        JSONObject me = TestHost.newUser(), fan = TestHost.newUser();
        TestHost.post("http://app-server.example/api/users/follow", me.getString("Token"), "id", "2");
        TestHost.post("http://app-server.example/api/users/follow", me.getString("Token"), "id", "3");
        TestHost.post("http://app-server.example/api/users/follow", fan.getString("Token"), "id", me.getString("uid"));
        // Storing me as userinfo replaces the user from the login above.
        PreferenceUtils.setString("userinfo", me.toJSONString());
        EventBus.getDefault().post(new MessageEvent(event));
        TestHost.clickText(m, "消费记录");
        // A new user has no orders, so the list is accepted through its nodata view.
        list(a, OrdersListFragment.class, 0);
        assertEquals("消费记录", title(a));
        back(a);
        TestHost.clickText(m, "我的关注");
        RecyclerView rv = list(a, FansListFragment.class, 2);
        assertTrue(TestHost.texts(rv).containsAll(java.util.Arrays.asList("小红", "头条编辑部")));
        back(a);
        TestHost.clickText(m, "我的粉丝");
        // The only fan row's first text is the fan's username.
        assertEquals(fan.getString("username"), TestHost.texts(list(a, FansListFragment.class, 1)).get(0));
        assertEquals("我的粉丝", title(a));
        back(a);
        TestHost.clickText(m, "我的收藏");
        open(a, UserCollectionFragment.class);
        back(a);
        TestHost.clickText(m, "邀请好友");
        // The invite and real-name entries start another activity with a local asset page in
        // startUrl. getNextStartedActivity consumes each launch, so each assertion reads its own.
        assertEquals("file:///android_asset/widget/invite.html", shadowOf(a).getNextStartedActivity().getStringExtra("startUrl"));
        TestHost.clickText(m, "实名认证");
        assertEquals("file:///android_asset/widget/renzhen.html", shadowOf(a).getNextStartedActivity().getStringExtra("startUrl"));
        m.findViewById(R.id.topbar_right_change_button).performClick();
        open(a, UserInfoFragment.class);
        back(a);

        // User 3 is shown with the verified badge and without the real-name entry.
        TestHost.login("13800000003");
        EventBus.getDefault().post(new MessageEvent(event));
        assertTrue(TestHost.texts(m).contains("头条编辑部"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.iconv).getVisibility());
        assertFalse(TestHost.texts(m).contains("实名认证"));
    }

    static MainActivity profile(int uid, String name) {
        // Starts a fresh activity straight on a user center for this id and name. It then waits up
        // to 10 seconds for a dialog to show, and callers rely on that dialog before they read the
        // header.
        Bundle args = new Bundle();
        args.putInt("user_id", uid);
        args.putString("user_name", name);
        MainActivity a = TestHost.start(MainActivity.class, MainActivity.of(RuntimeEnvironment.getApplication(), UserCenterFragment.class, args));
        TestHost.waitFor("the fee check", () -> TestHost.dialog() != null, 10000);
        return a;
    }

    static View header(MainActivity a, String fans) {
        // The fans counter matching the given text, for example 21 followed by 粉丝, shows that the
        // user info has loaded.
        TestHost.waitFor("the profile", () -> top(a) instanceof UserCenterFragment && top(a).getView() != null
                && fans.equals(TestHost.text(top(a).getView().findViewById(R.id.fanscount))), 10000);
        return top(a).getView();
    }

    @Test
    public void profileHeaderTabsAndFollow() throws Exception {
        MainActivity a = profile(3, "头条编辑部");
        // The expected counts come from the info endpoint rather than being hard-coded.
        JSONObject info = TestHost.post("http://app-server.example/api/users/info?id=3", "").getJSONObject("data");
        View p = header(a, info.getIntValue("followed") + "粉丝");
        List<String> texts = TestHost.texts(p);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("头条编辑部", "认证用户", "每日新闻",
                info.getIntValue("follow") + "关注", "未关注")));
        assertEquals(View.VISIBLE, p.findViewById(R.id.iconv).getVisibility());
        ((QMUITabSegment) p.findViewById(R.id.tabSegment)).selectTab(1);
        TestHost.waitFor("the articles", () -> TestHost.texts(p).contains("羽毛球公开赛落幕"), 10000);
        // When logged out, the follow button leads to the login page.
        TestHost.clickText(p, "未关注");
        open(a, LoginFragment.class);

        JSONObject me = TestHost.newUser();
        PreferenceUtils.setString("userinfo", me.toJSONString());
        MainActivity b = profile(1, "小明");
        // The fans count is read just before the follow, so the counter can be checked as this
        // count plus one and then back to it.
        int before = TestHost.post("http://app-server.example/api/users/info?id=1", "").getJSONObject("data").getIntValue("followed");
        View q = header(b, before + "粉丝");
        String post = TestHost.post("http://api.example/api/users/user_content?user_id=1&type=3", "")
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("content");
        TestHost.waitFor("the posts", () -> TestHost.texts(q).contains(post), 10000);
        // Names of other users must not appear among this user's posts.
        assertFalse(TestHost.texts(q).toString(), TestHost.texts(q).contains("小红") || TestHost.texts(q).contains("会员小王"));
        TestHost.clickText(q, "未关注");
        // The counter changes on the tap itself, before the backend confirms; the backend check
        // comes next.
        assertEquals((before + 1) + "粉丝", TestHost.text(q.findViewById(R.id.fanscount)));
        // followed reads follow_count with me's token, which is 1 once me follows user 1.
        TestHost.waitFor("the follow", () -> followed(me, 1) == 1, 10000);
        TestHost.settle(300);
        TestHost.clickText(q, "已关注");
        assertEquals(before + "粉丝", TestHost.text(q.findViewById(R.id.fanscount)));
        TestHost.waitFor("the unfollow", () -> followed(me, 1) == 0, 10000);

        // a refused follow (oneself) is undone on screen
        MainActivity c = profile(me.getIntValue("uid"), me.getString("username"));
        View r = header(c, "0粉丝");
        TestHost.clickText(r, "未关注");
        // The backend refuses a self-follow with a toast. The counter and button must then return
        // to 0 fans and unfollowed.
        TestHost.waitFor("the refusal", () -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("0粉丝", TestHost.text(r.findViewById(R.id.fanscount)));
        assertEquals("未关注", TestHost.text(r.findViewById(R.id.btn_follow)));
    }

    static int followed(JSONObject me, int uid) {
        try {
            // The checked exception is wrapped so this can be polled inside waitFor lambdas.
            return TestHost.post("http://app-server.example/api/users/info?id=" + uid, me.getString("Token"))
                    .getJSONObject("data").getIntValue("follow_count");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void fansListPagesAndOpensAUser() throws Exception {
        JSONObject star = TestHost.newUser();
        // 21 fresh users each follow star. That is one more than the 20-row first page, so the
        // list has to load a second page.
        for (int i = 0; i < 21; i++) {
            TestHost.post("http://app-server.example/api/users/follow", TestHost.newUser().getString("Token"),
                    "id", star.getString("uid"));
        }
        MainActivity a = profile(star.getIntValue("uid"), star.getString("username"));
        // The fans counter text is also the link to the fans list.
        TestHost.clickText(header(a, "21粉丝"), "21粉丝");
        TestHost.waitFor("the fans", () -> top(a) instanceof CommonHeaderFragment, 10000);
        assertEquals(star.getString("username") + "的粉丝", title(a));
        // The first page holds 20 rows, and pullUp must bring in the 21st.
        RecyclerView rv = list(a, FansListFragment.class, 20);
        pullUp(rv);
        TestHost.waitFor("page 2", () -> rv.getAdapter().getItemCount() == 21, 10000);
        rv.scrollToPosition(0);
        TestHost.settle(100);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The row's first text is the fan's name, later matched against the user_name argument of
        // the profile it opens.
        String fan = TestHost.texts(row).get(0);
        assertTrue(fan.startsWith("用户"));
        row.performClick();
        TestHost.waitFor("the fan's profile", () -> top(a) instanceof UserCenterFragment
                && fan.equals(top(a).getArguments().getString("user_name")), 10000);
        // This fan follows only star and has no fans, so the header shows 0 fans and 1 following.
        assertTrue(TestHost.texts(header(a, "0粉丝")).contains("1关注"));
    }

    @Test
    public void favouritesShowCollectedPostsAndArticles() throws Exception {
        JSONObject me = TestHost.newUser();
        // One item is collected with type 3 and one with type 1. Each tab of the favourites page
        // must then show only its own item, and other seed items must stay absent.
        TestHost.post("http://api.example/api/video/Collection", me.getString("Token"), "fid", "5", "type", "3");
        TestHost.post("http://api.example/api/video/Collection", me.getString("Token"), "fid", "2", "type", "1");
        PreferenceUtils.setString("userinfo", me.toJSONString());
        MainActivity a = memberTab();
        TestHost.clickText(member(a), "我的收藏");
        View v = open(a, UserCollectionFragment.class);
        TestHost.waitFor("the post", () -> TestHost.texts(v).contains("早起看日出 #5"), 10000);
        assertFalse(TestHost.texts(v).contains("周末去了趟西湖，风景真好 #1"));
        ((QMUITabSegment) v.findViewById(R.id.tabSegment)).selectTab(1);
        TestHost.waitFor("the article", () -> TestHost.texts(v).contains("本周体育赛事回顾"), 10000);
        assertFalse(TestHost.texts(v).contains("新款手机发布会看点汇总"));

        // After the stored user is cleared, the user's own profile still links to their favourites
        // through the header's collection entry.
        AppUtils.clear_userinfo();
        MainActivity b = profile(me.getIntValue("uid"), me.getString("username"));
        TestHost.clickText(header(b, "0粉丝"), "收藏");
        View w = open(b, UserCollectionFragment.class);
        TestHost.waitFor("their post", () -> TestHost.texts(w).contains("早起看日出 #5"), 10000);
    }

    @Test
    public void ordersListsMyMembership() throws Exception {
        // This member's order list must hold exactly one row, with texts for name, period and
        // price in that order.
        TestHost.login("13800000004");
        MainActivity a = memberTab();
        TestHost.clickText(member(a), "消费记录");
        RecyclerView rv = list(a, OrdersListFragment.class, 1);
        assertEquals(java.util.Arrays.asList("VIP会员", "2025-01-01~2030-01-01", "68.00元"), TestHost.texts(rv));
    }
}
