/*
 * Tests the reply screen of a comment against the test server. thread() seeds a post, one
 * top-level comment and two replies through the API. open() goes from the feed tab through the
 * post detail into CommentsReplyFragment. The tests then check the shown replies, post replies and
 * likes, and compare the UI with what the server's reply and comment lists return. The fields post
 * and comment are set by thread() and read by open(), by the replies() callers and by
 * commentLiked(), so thread() must run first in each test. Inside a test the order matters,
 * because the login state decides whether a reply or like is accepted.
 */
package com.lorrono.tata;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.adapter.CommentIreplyAdapter;
import com.lorrono.tata.fragment.CommentsReplyFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.lorrono.tata.fragment.WeiboListFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The replies of a comment (CommentsReplyFragment), opened from a comment of a post's detail. */
public class RepliesTest extends FeedTestBase {

    /**
     * Post and comment ids of the current test's thread. Both are zero until thread() runs.
     */
    private int post;
    private int comment;

    /** A new post of user 2 with one comment of user 2 that users 1 and 4 replied to. */
    private void thread() throws Exception {
        post = newPost(2, "回复测试 " + System.nanoTime());
        // pid=0 and reply_user=0 make a top-level comment. Its id is read from element 0 of
        // data.data in the response.
        comment = api("POST", "feeds/comment", "type=3&pid=0&reply_user=0&content=c&fid=" + post, "seed-token-2")
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getIntValue("id");
        // Users 1 and then 4 reply with pid set to the comment, so the comment has exactly two
        // replies: r1, then r4.
        api("POST", "feeds/comment", "type=3&reply_user=2&content=r1&fid=" + post + "&pid=" + comment, "seed-token-1");
        api("POST", "feeds/comment", "type=3&reply_user=2&content=r4&fid=" + post + "&pid=" + comment, "seed-token-4");
    }

    /**
     * The checked exception is wrapped so this can be called inside waitFor lambdas. A null token
     * asks without a user.
     */
    private static JSONArray replies(int comment, String token) {
        try {
            return api("GET", "toutiao/comment_reply_list", "pid=" + comment, token).getJSONObject("data").getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private CommentsReplyFragment open(MainActivity a) {
        ((QMUITabSegment) shown(a, WeiboFragment.class).getView().findViewById(R.id.tabSegment)).selectTab(1);
        TestHost.settle(300);
        WeiboDetialFragment d = openPost(a, shown(a, WeiboListFragment.class), post);
        RecyclerView comments = d.getView().findViewById(R.id.recyclerView);
        // Exactly one row is expected: the comment seeded by thread().
        TestHost.waitFor("the comment", () -> comments.getAdapter().getItemCount() == 1, 5000);
        // Tapping the reply view of comment row 0 pushes the reply screen, taken from the top of
        // the stack below.
        row(comments, 0, R.id.reply).performClick();
        TestHost.settle(300);
        CommentsReplyFragment r = (CommentsReplyFragment) top(a);
        // The screen is returned only once both seeded replies are listed.
        TestHost.waitFor("the replies", () -> list(r).getAdapter().getItemCount() == 2, 5000);
        return r;
    }

    @Test
    public void repliesOfACommentAndReplying() throws Exception {
        thread();
        MainActivity a = home();
        CommentsReplyFragment r = open(a);
        View v = r.getView();
        assertEquals("小红", TestHost.text(v.findViewById(R.id.comment_author)));
        assertEquals("全部回复（2）", TestHost.text(v.findViewById(R.id.textTitle)));
        CommentIreplyAdapter ad = (CommentIreplyAdapter) list(r).getAdapter();
        // Newest first: r4 was posted after r1, so it sits at index 0.
        assertEquals("r4", ad.getItem(0).getString("content"));
        assertEquals("r1", ad.getItem(1).getString("content"));

        // User 3 is logged in before replying, so the reply has an author other than the seeded
        // users.
        login(3);
        v.findViewById(R.id.reply_filed).performClick();
        String text = "同感 " + System.nanoTime();
        writeComment(text);
        // The wait checks the server first and the adapter second, so a timeout shows which side
        // lagged.
        TestHost.waitFor("the reply", () -> replies(comment, null).size() == 3, 5000);
        TestHost.waitFor("the reply shown", () -> ad.getItemCount() == 3, 5000);
        // The new reply takes index 0, and the title count goes from 2 to 3.
        assertEquals(text, ad.getItem(0).getString("content"));
        assertEquals("全部回复（3）", TestHost.text(v.findViewById(R.id.textTitle)));

        // the detail's comment counts the new reply
        a.popBackStack();
        TestHost.settle(300);
        RecyclerView comments = top(a).getView().findViewById(R.id.recyclerView);
        // After popping back, the detail's comment row shows the reply count now at 3.
        assertEquals("3 回复", TestHost.text(row(comments, 0, R.id.replytxt)));
    }

    @Test
    public void replyRulesAndLikes() throws Exception {
        thread();
        MainActivity a = home();
        CommentsReplyFragment r = open(a);
        View v = r.getView();
        RecyclerView list = list(r);
        v.findViewById(R.id.reply_filed).performClick();
        writeComment("好");
        // While logged out, writing a reply gives only this toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.laud).performClick();
        TestHost.settle(300);
        // Tapping like while logged out pushes LoginFragment. It is popped so the reply screen is
        // on top again.
        assertTrue(top(a) instanceof com.lorrono.tata.fragment.LoginFragment);
        a.popBackStack();

        login(3);
        // With user 3 logged in, empty text is rejected with a toast before anything is sent.
        writeComment("");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // tapping a reply's author answers that user in the same thread
        row(list, 0, R.id.comment_author).performClick();
        String text = "@会员小王 " + System.nanoTime();
        writeComment(text);
        TestHost.waitFor("the reply", () -> replies(comment, null).size() == 3, 5000);
        JSONObject mine = replies(comment, null).getJSONObject(0);
        assertEquals(text, mine.getString("content"));
        // Row 0 is r4 by user 4, so replying from its author sets reply_user to 4, and the new
        // reply goes in the same thread.
        assertEquals(4, mine.getIntValue("reply_user"));
        TestHost.waitFor("the reply shown", () -> list.getAdapter().getItemCount() == 3, 5000);

        // like the comment, then a reply (the first row laid out)
        v.findViewById(R.id.laud).performClick();
        TestHost.waitFor("the comment's like", () -> commentLiked() == 1, 5000);
        // waitIdle lets the screen finish updating before the like count is read from the view.
        waitIdle(r);
        assertEquals("1", TestHost.text(v.findViewById(R.id.voter_count)));
        // The first laid-out child may not be position 0 once the list has scrolled. The reply's
        // id is taken from that position so the server check finds the same reply.
        int pos = list.getChildAdapterPosition(list.getChildAt(0));
        int id = ((CommentIreplyAdapter) list.getAdapter()).getItem(pos).getIntValue("id");
        row(list, pos, R.id.laud).performClick();
        TestHost.waitFor("the reply's like", () -> {
            // The list is read with user 3's token, the user who liked. Returning false when the
            // id is missing keeps the wait going.
            JSONArray rows = replies(comment, "seed-token-3");
            for (int i = 0; i < rows.size(); i++) {
                if (rows.getJSONObject(i).getIntValue("id") == id) return rows.getJSONObject(i).getIntValue("FlowerLike") == 1;
            }
            return false;
        }, 5000);
        assertEquals("1", TestHost.text(row(list, pos, R.id.voter_count)));

        // the post's page shows the comment liked too
        a.popBackStack();
        TestHost.settle(300);
        // Back on the detail, the comment's row 0 shows the like count of 1.
        assertEquals("1", TestHost.text(row(top(a).getView().findViewById(R.id.recyclerView), 0, R.id.voter_count)));
    }

    /**
     * Reads FlowerLike of the first comment on the post, asked with user 3's token. It turns 1
     * once that user's like is saved.
     */
    private int commentLiked() {
        try {
            return api("GET", "feeds/comment_list", "type=3&id=" + post, "seed-token-3").getJSONObject("data")
                    .getJSONArray("data").getJSONObject(0).getIntValue("FlowerLike");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
