/*
 * Drives the home feed's 推荐 list and checks it against the backend replacement's answers and
 * request log. Paging is checked row count by row count up to the backend's total. Refresh is
 * checked by the reappearance of page 1 and by the requests logged after a marked log length.
 * Likes are checked on both the counter and the backend's per-user flag, and the 不感兴趣 action on
 * both the adapter data and the next refresh request. The logged-out 关注 page and a post by a user
 * without an avatar are covered too.
 */
package com.lorrono.tata;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.lorrono.tata.fragment.WeiboListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed list (WeiboListFragment in the home tab 推荐): pages, refresh, likes, 不感兴趣, report. */
public class FeedListTest extends FeedTestBase {

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Searches the adapter data, not the laid-out rows.
     */
    private static boolean has(RecyclerView list, int id) {
        WeiboFallAdapter ad = (WeiboFallAdapter) list.getAdapter();
        for (int i = 0; i < ad.getItemCount(); i++) {
            if (ad.getItem(i).getIntValue("id") == id) return true;
        }
        return false;
    }

    @Test
    public void pagesLoadUntilAShortPageAndPullRefreshes() throws Exception {
        MainActivity a = home();
        WeiboListFragment l = shown(a, WeiboListFragment.class);
        RecyclerView list = list(l);
        View refresh = l.getView().findViewById(R.id.refreshLayout);
        // The total comes from the backend without a token. Pages are 10 rows each, so each
        // load-more adds min(10, remaining): for a total of 23, the counts go 10, 20, 23.
        int total = api("GET", "feeds/feeds", "type=hot", null).getJSONObject("data").getIntValue("total");
        assertEquals(10, count(list));
        while (count(list) < total) {
            int want = Math.min(count(list) + 10, total);
            assertTrue(loadMore(l));
            assertEquals(want, count(list));
        }
        // a short last page ends it (a full one needs one more, empty, page): no more requests
        if (total % 10 == 0) assertFalse(loadMore(l));
        // Marks the log length so only later requests are searched. One more load-more must then
        // send no paged request at all.
        int before = backendLog().length();
        assertFalse(loadMore(l));
        assertFalse(backendLog().substring(before).contains("page="));

        // Back at the top, the pull-down reloads the list to 10 rows, and the log after the mark
        // must hold the page 1 request of type hot.
        list.scrollToPosition(0);
        TestHost.settle(200);
        pull(refresh, false);
        TestHost.waitFor("page 1 again", () -> count(list) == 10, 10000);
        assertTrue(backendLog().substring(before).contains("feeds/feeds?page=1&type=hot"));

        // 关注 while logged out: nothing followed, the empty state shows
        WeiboListFragment follow = null;
        // The 关注 page is found by its type argument my_follow. Logged out, it must show nodata and
        // hide its list.
        for (androidx.fragment.app.Fragment f : shown(a, WeiboFragment.class).getChildFragmentManager().getFragments()) {
            if ("my_follow".equals(f.getArguments().getString("type"))) follow = (WeiboListFragment) f;
        }
        assertEquals(View.VISIBLE, follow.getView().findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, list(follow).getVisibility());
    }

    @Test
    public void aNewUserWithoutAvatarPostsAndTheListShowsIt() throws Exception {
        JSONObject user = TestHost.newUser();
        String content = "无头像 " + System.nanoTime();
        // The post is made with the new user's own token before the app starts.
        api("POST", "feeds/add", "tid=1&content=" + enc(content), user.getString("Token"));
        MainActivity a = home();
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.contentViewPager)).setCurrentItem(1);
        // Switching the pager to index 1 shows the page of type "new", where the fresh post is
        // expected in row 0.
        TestHost.waitFor("发现", () -> "new".equals(shown(a, WeiboListFragment.class).getArguments().getString("type")), 10000);
        RecyclerView list = list(shown(a, WeiboListFragment.class));
        TestHost.waitFor("its posts", () -> count(list) > 0, 10000);
        // layout() creates row views so that row() finds a holder at position 0.
        layout(list);
        assertTrue(TestHost.text(row(list, 0, R.id.post_title)).startsWith(content));
        assertEquals(user.getString("username"), TestHost.text(row(list, 0, R.id.name)));
    }

    @Test
    public void likeLoggedOutOpensLoginAndLoggedInFollowsTheBackend() throws Exception {
        MainActivity a = home();
        RecyclerView list = list(shown(a, WeiboListFragment.class));
        // A like tapped while logged out opens the login page instead.
        row(list, 0, R.id.favediv).performClick();
        TestHost.settle(300);
        assertTrue(top(a) instanceof LoginFragment);
        a.popBackStack();

        login(3);
        int id = ((WeiboFallAdapter) list.getAdapter()).getItem(0).getIntValue("id");
        // Likes are read from the backend's details. The first tap sets user 3's flower_like_count
        // to 1 and the counter to likes + 1; the second returns both.
        int likes = api("GET", "feeds/details", "id=" + id, null).getJSONObject("data").getIntValue("likes");
        row(list, 0, R.id.favediv).performClick();
        TestHost.waitFor("the like", () -> liked(id, "seed-token-3") == 1, 5000);
        assertEquals(String.valueOf(likes + 1), TestHost.text(row(list, 0, R.id.favedount)));
        // Waits for the in-flight flags to drop so the unlike starts after the like's answer.
        waitIdle(shown(a, WeiboListFragment.class));
        row(list, 0, R.id.favediv).performClick();
        TestHost.waitFor("the unlike", () -> liked(id, "seed-token-3") == 0, 5000);
        assertEquals(String.valueOf(likes), TestHost.text(row(list, 0, R.id.favedount)));
    }

    private static int liked(int id, String token) {
        try {
            // Wraps checked exceptions so the call can run inside waitFor's lambdas.
            return api("GET", "feeds/details", "id=" + id, token).getJSONObject("data").getIntValue("flower_like_count");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void notInterestedHidesThePostAndReportOpensTheReportPage() throws Exception {
        MainActivity a = home();
        WeiboListFragment l = shown(a, WeiboListFragment.class);
        RecyclerView list = list(l);
        WeiboFallAdapter ad = (WeiboFallAdapter) list.getAdapter();
        int id = ad.getItem(0).getIntValue("id");
        // delicon opens a dialog. 不感兴趣！ drops the post from the adapter at once, 10 rows to 9.
        row(list, 0, R.id.delicon).performClick();
        TestHost.settle(300);
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "不感兴趣！");
        TestHost.settle(300);
        assertFalse(has(list, id));
        assertEquals(9, count(list));

        int before = backendLog().length();
        // A refresh brings back 10 rows without the post, and its request after the mark carries
        // unlike= with the post's id.
        pull(l.getView().findViewById(R.id.refreshLayout), false);
        TestHost.waitFor("page 1 again", () -> count(list) == 10, 10000);
        assertFalse(has(list, id));
        assertTrue(backendLog().substring(before).contains("unlike=" + id));

        row(list, 0, R.id.delicon).performClick();
        TestHost.settle(300);
        // 举报内容 starts WebPageModule with the report page as its startUrl.
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "举报内容");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageModule.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///android_asset/widget/report.html", next.getStringExtra("startUrl"));
    }
}
