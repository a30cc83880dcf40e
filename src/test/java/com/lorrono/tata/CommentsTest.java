/*
 * Checks a post's comments against the backend replacement. Posts and comments are seeded through
 * direct API calls with seed tokens, and the app is driven to the post's detail through the 发现
 * tab. The ids the adapters show are then compared with the ids the backend lists for the same
 * order, page size and page. The first test goes through the detail's three order tabs and the
 * all-comments screen with its paging. The second covers writing that is refused or accepted and a
 * like round trip. Counts and like flags are read back from the backend, so each wait ends on the
 * server's state rather than on the screen's.
 */
package com.lorrono.tata;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.lorrono.tata.adapter.CommentItemSingleAdapter;
import com.lorrono.tata.fragment.CommentsListFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.lorrono.tata.fragment.WeiboListFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Comments of a post: the detail's first comments in three orders, all comments with paging, writing, liking. */
public class CommentsTest extends FeedTestBase {
    /**
     * Orderby values in tab order: index i is both the tab selected and the order passed to
     * expected.
     */
    private static final String[] ORDERS = {"likestime desc,id desc", "id desc", "likes desc,id desc"};

    /** A new post of user 2 with this many comments of user 2 (ids in order). */
    private static int postWithComments(int n, List<Integer> ids) throws Exception {
        // nanoTime makes each post's content differ from that of any earlier run.
        int post = newPost(2, "评论测试 " + System.nanoTime());
        for (int i = 1; i <= n; i++) {
            // Each comment is posted by user 2 with pid 0 and reply_user 0. Its id comes from the
            // first row of the answer's data array, so ids holds them in creation order, c1 first.
            ids.add(api("POST", "feeds/comment", "type=3&pid=0&reply_user=0&fid=" + post + "&content=c" + i, "seed-token-2")
                    .getJSONObject("data").getJSONArray("data").getJSONObject(0).getIntValue("id"));
        }
        return post;
    }

    /** The comment ids the backend lists for the post in this order. */
    private static List<Integer> expected(int post, String order, int pagesize, int page) throws Exception {
        // The order is URL-encoded because it holds spaces and commas. No token is sent.
        JSONArray rows = api("GET", "feeds/comment_list", "type=3&id=" + post + "&orderby=" + enc(order)
                + "&pagesize=" + pagesize + "&page=" + page, null).getJSONObject("data").getJSONArray("data");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) ids.add(rows.getJSONObject(i).getIntValue("id"));
        return ids;
    }

    private static List<Integer> shownIds(RecyclerView list) {
        CommentItemSingleAdapter ad = (CommentItemSingleAdapter) list.getAdapter();
        List<Integer> ids = new ArrayList<>();
        // Ids come from the adapter's data, not from row views, so rows that are not laid out
        // still count.
        for (int i = 0; i < ad.getItemCount(); i++) ids.add(ad.getItem(i).getIntValue("id"));
        return ids;
    }

    /** Opens the post from the home tab 发现 (newest first). */
    private static WeiboDetialFragment openFromNew(MainActivity a, int post) {
        ((QMUITabSegment) shown(a, WeiboFragment.class).getView().findViewById(R.id.tabSegment)).selectTab(1);
        // After tab 1 is selected, the settle lets its list load before openPost pages through it
        // looking for the post.
        TestHost.settle(300);
        return openPost(a, shown(a, WeiboListFragment.class), post);
    }

    @Test
    public void threeOrdersInTheDetailAndAllCommentsWithPaging() throws Exception {
        List<Integer> ids = new ArrayList<>();
        // With 23 comments, page size 20 gives two pages: 20 rows, then 3.
        int post = postWithComments(23, ids);
        // the 5th liked twice, the 10th once
        api("GET", "feeds/Fabulous", "type=4&fid=" + ids.get(9), "seed-token-4");
        // After these calls the 5th comment has likes from two users and the 10th from one. Likes
        // order then differs from id order, which the assertNotEquals checks so the tabs are
        // really told apart.
        api("GET", "feeds/Fabulous", "type=4&fid=" + ids.get(4), "seed-token-4");
        api("GET", "feeds/Fabulous", "type=4&fid=" + ids.get(4), "seed-token-1");
        MainActivity a = home();
        WeiboDetialFragment d = openFromNew(a, post);
        RecyclerView first = d.getView().findViewById(R.id.recyclerView);
        QMUITabSegment tabs = d.getView().findViewById(R.id.tabSegment);
        assertNotEquals(expected(post, ORDERS[1], 20, 1), expected(post, ORDERS[2], 20, 1));
        for (int i = 0; i < 3; i++) {
            // The detail shows the first 3 comments, so pagesize 3 gives the ids to wait for in
            // each order.
            List<Integer> top3 = expected(post, ORDERS[i], 3, 1);
            tabs.selectTab(i);
            TestHost.waitFor("order " + i, () -> shownIds(first).equals(top3), 5000);

            // btn_more opens all comments in the order just selected. Page 1 holds 20, one
            // load-more adds the last 3 for 23, and another must add nothing.
            d.getView().findViewById(R.id.btn_more).performClick();
            TestHost.settle(300);
            CommentsListFragment all = (CommentsListFragment) top(a);
            RecyclerView list = list(all);
            TestHost.waitFor("page 1", () -> list.getAdapter().getItemCount() == 20, 5000);
            assertEquals(expected(post, ORDERS[i], 20, 1), shownIds(list));
            assertTrue(loadMore(all));
            List<Integer> both = expected(post, ORDERS[i], 20, 1);
            both.addAll(expected(post, ORDERS[i], 20, 2));
            assertEquals(both, shownIds(list));
            assertFalse(loadMore(all));
            // Popping returns to the detail so the next order's tab can be selected.
            a.popBackStack();
            TestHost.settle(200);
        }
    }

    private static int count(int post) {
        try {
            // Reads the backend's total. Checked exceptions are wrapped so the call can run inside
            // waitFor's lambdas.
            return api("GET", "feeds/comment_list", "type=3&id=" + post, null).getJSONObject("data").getIntValue("total");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void writingIsRefusedLoggedOutEmptyOrRepeatedAndCommentsLikeFollowTheBackend() throws Exception {
        int post = postWithComments(4, new ArrayList<>());
        MainActivity a = home();
        WeiboDetialFragment d = openFromNew(a, post);
        View bar = d.getView().findViewById(R.id.coment_reply);
        // Tapping the reply field opens the comment box. Sending from it while logged out only
        // gives the login toast.
        bar.findViewById(R.id.reply_filed).performClick();
        writeComment("好看");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        login(3);
        // Empty text is refused. After the settle, a count still at 4 shows no comment reached the
        // backend.
        writeComment("");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        TestHost.settle(300);
        assertEquals(4, count(post));

        // Unique text is accepted: the count goes to 5, the success toast shows, the new comment
        // is first in the detail's list, and the bar's counter reads 5.
        String text = "好看 " + System.nanoTime();
        writeComment(text);
        TestHost.waitFor("the comment", () -> count(post) == 5, 5000);
        TestHost.waitFor("the comment shown", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        RecyclerView first = d.getView().findViewById(R.id.recyclerView);
        assertEquals(text, ((CommentItemSingleAdapter) first.getAdapter()).getItem(0).getString("content"));
        assertEquals("5", TestHost.text(bar.findViewById(R.id.commentount)));

        bar.findViewById(R.id.reply_filed).performClick();
        // Sending the same text again is refused with a toast, and the backend count stays at 5.
        writeComment(text);
        assertEquals("请勿重复回复相同内容", ShadowToast.getTextOfLatestToast());
        TestHost.settle(300);
        assertEquals(5, count(post));

        // like the first comment of all comments, then unlike it
        d.getView().findViewById(R.id.btn_more).performClick();
        TestHost.settle(300);
        RecyclerView list = list(top(a));
        TestHost.waitFor("the comments", () -> list.getAdapter().getItemCount() == 5, 5000);
        // The id and likes are read before the tap. The first tap sets FlowerLike to 1 for user 3
        // and the counter to likes + 1; the second sets FlowerLike back to 0.
        int id = ((CommentItemSingleAdapter) list.getAdapter()).getItem(0).getIntValue("id");
        int likes = ((CommentItemSingleAdapter) list.getAdapter()).getItem(0).getIntValue("likes");
        row(list, 0, R.id.laud).performClick();
        TestHost.waitFor("the like", () -> liked(post, id) == 1, 5000);
        assertEquals(String.valueOf(likes + 1), TestHost.text(row(list, 0, R.id.voter_count)));
        // Waits for the screen's in-flight flags to drop, so the second tap starts only after the
        // first answer.
        waitIdle(top(a));
        row(list, 0, R.id.laud).performClick();
        TestHost.waitFor("the unlike", () -> liked(post, id) == 0, 5000);
    }

    /** FlowerLike of the comment for user 3. */
    private static int liked(int post, int id) {
        // Reads with user 3's token, the user logged in above. Returns -1 when the id is absent
        // from the returned rows.
        try {
            JSONArray rows = api("GET", "feeds/comment_list", "type=3&id=" + post, "seed-token-3").getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < rows.size(); i++) {
                if (rows.getJSONObject(i).getIntValue("id") == id) return rows.getJSONObject(i).getIntValue("FlowerLike");
            }
            return -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
