/*
 * Checks the post detail page against the test backend. Expected values are read from the backend
 * API first, and the views are then compared with them. One test follows the page's links to the
 * author profile, the full comment list and a related card. The other toggles follow, like,
 * collect and the stick action, first while logged out and then as user 3. Each change is
 * confirmed on the backend before its on-screen counter is checked. FeedTestBase supplies the home
 * feed, card opening and login.
 */
package com.lorrono.tata;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.fragment.CommentsListFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.UserCenterFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.lorrono.tata.fragment.WeiboListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The post detail (WeiboDetialFragment), opened from a feed card. */
public class PostDetailTest extends FeedTestBase {

    private WeiboDetialFragment open(MainActivity a, int id) {
        // Opens the post with this id from the feed list fragment now shown in the activity.
        return openPost(a, shown(a, WeiboListFragment.class), id);
    }

    private static String text(WeiboDetialFragment d, int id) {
        return TestHost.text(d.getView().findViewById(id));
    }

    private static JSONObject post(int id, String token) {
        try {
            // The checked exception is wrapped in a RuntimeException so this can be polled inside
            // waitFor lambdas. The token is passed straight to api; tests pass null before any
            // login.
            return api("GET", "feeds/details", "id=" + id, token).getJSONObject("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsThePostItsAuthorCommentsAndRelatedPosts() throws Exception {
        JSONObject p = post(1, null);
        // The comment total for post 1 is read only to require more than three comments. That
        // precondition is what lets the page show three rows plus the more button.
        int comments = api("GET", "feeds/comment_list", "type=3&id=1", null).getJSONObject("data").getIntValue("total");
        MainActivity a = home();
        WeiboDetialFragment d = open(a, 1);
        View v = d.getView();
        // The detail loads asynchronously, so the content is polled. The expected text comes from
        // the backend read above.
        TestHost.waitFor("the text", () -> TestHost.texts(v).contains(p.getString("content")), 5000);
        assertEquals(p.getJSONObject("users").getString("username"), text(d, R.id.username));
        // For this post the image banner is shown and the video player is hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.banner).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.detail_player).getVisibility());
        // the first 3 comments, then 查看更多
        assertTrue(comments > 3);
        TestHost.waitFor("the comments", () -> ((RecyclerView) v.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3, 5000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_more).getVisibility());
        RecyclerView related = v.findViewById(R.id.recyclerViewPost);
        TestHost.waitFor("related posts", () -> related.getAdapter().getItemCount() > 0, 5000);

        v.findViewById(R.id.logo).performClick();
        TestHost.settle(300);
        // The author logo pushes a user center keyed by user_id 1.
        assertEquals(1, top(a).getArguments().getInt("user_id"));
        assertTrue(top(a) instanceof UserCenterFragment);
        a.popBackStack();

        v.findViewById(R.id.btn_more).performClick();
        TestHost.settle(300);
        assertTrue(top(a) instanceof CommentsListFragment);
        assertEquals(1, top(a).getArguments().getInt("post_id"));
        a.popBackStack();

        WeiboFallAdapter rel = (WeiboFallAdapter) related.getAdapter();
        // A related list may start with an ad row. When item 0 carries is_ad, the test uses item 1
        // so the id read belongs to a post.
        int pos = rel.getItem(0).containsKey("is_ad") ? 1 : 0;
        int other = rel.getItem(pos).getIntValue("id");
        row(related, pos, R.id.img).performClick();
        WeiboDetialFragment next = detail(a);
        // A second detail instance is pushed, not the current one refilled, and its id line shows
        // the related post's id.
        assertNotSame(d, next);
        assertEquals("编号ID: " + other, text(next, R.id.postc_id));
    }

    @Test
    public void togglesFollowTheBackend() throws Exception {
        MainActivity a = home();
        WeiboDetialFragment d = open(a, 1);
        // the bottom bar (the related cards below have views of the same ids)
        View v = d.getView().findViewById(R.id.coment_reply);
        // logged out: the login page
        v.findViewById(R.id.favediv).performClick();
        TestHost.settle(300);
        assertTrue(top(a) instanceof LoginFragment);
        a.popBackStack();

        login(3);
        // The token must match the one login(3) stored, so post(1, token) reads this user's
        // follow, like and collect state.
        String token = "seed-token-3";
        // This snapshot is taken before any toggle. Each later counter expectation is either these
        // counts or these counts plus one.
        JSONObject before = post(1, token);

        d.getView().findViewById(R.id.btn_follow).performClick();
        // follow_count is read per user (0 or 1) through the backend, so the wait ends only when
        // the request has landed, not just when the button text changes.
        TestHost.waitFor("the follow", () -> post(1, token).getIntValue("follow_count") == 1, 5000);
        assertEquals("已关注", text(d, R.id.btn_follow));
        // Waiting for idle before the next tap lets the page finish the previous request.
        waitIdle(d);
        d.getView().findViewById(R.id.btn_follow).performClick();
        TestHost.waitFor("the unfollow", () -> post(1, token).getIntValue("follow_count") == 0, 5000);
        assertEquals("未关注", text(d, R.id.btn_follow));
        waitIdle(d);

        v.findViewById(R.id.favediv).performClick();
        TestHost.waitFor("the like", () -> post(1, token).getIntValue("flower_like_count") == 1, 5000);
        // The on-screen count is the post's likes plus one, while the backend records this user's
        // like in flower_like_count.
        assertEquals(String.valueOf(before.getIntValue("likes") + 1), TestHost.text(v.findViewById(R.id.favedount)));
        assertEquals("已赞", TestHost.text(v.findViewById(R.id.favedicon)));
        waitIdle(d);
        v.findViewById(R.id.favediv).performClick();
        TestHost.waitFor("the unlike", () -> post(1, token).getIntValue("flower_like_count") == 0, 5000);
        assertEquals(String.valueOf(before.getIntValue("likes")), TestHost.text(v.findViewById(R.id.favedount)));
        waitIdle(d);

        v.findViewById(R.id.collectiondiv).performClick();
        TestHost.waitFor("the collect", () -> post(1, token).getIntValue("toutiao_like_count") == 1, 5000);
        // Collecting is read back as toutiao_like_count on the backend but shown as the shares
        // count plus one on the page.
        assertEquals(String.valueOf(before.getIntValue("shares") + 1), text(d, R.id.collectioncount));
        waitIdle(d);
        v.findViewById(R.id.collectiondiv).performClick();
        TestHost.waitFor("the uncollect", () -> post(1, token).getIntValue("toutiao_like_count") == 0, 5000);
        assertEquals(String.valueOf(before.getIntValue("shares")), text(d, R.id.collectioncount));
        waitIdle(d);

        // 顶: a reward ad first, then the stick; a second one within 20 minutes is refused
        v.findViewById(R.id.topdiv).performClick();
        // The first tap opens a confirm dialog; the stick happens only after 确定 is accepted.
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
        TestHost.waitFor("the stick", () -> post(1, token).getIntValue("tops") == before.getIntValue("tops") + 1, 5000);
        assertEquals(String.valueOf(before.getIntValue("tops") + 1), text(d, R.id.topcount));
        assertEquals("已顶", text(d, R.id.topicon));
        waitIdle(d);
        v.findViewById(R.id.topdiv).performClick();
        TestHost.settle(300);
        // The second tap is refused with a toast, and the backend tops count stays at the baseline
        // plus one.
        assertEquals("20分钟内只能置顶一次！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before.getIntValue("tops") + 1, post(1, token).getIntValue("tops"));
    }
}
