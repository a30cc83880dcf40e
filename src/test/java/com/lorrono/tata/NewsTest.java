/*
 * Drives the news screens end to end against the backend: each test hosts one QMUI fragment in
 * MainActivity, acts on it through NewsVideoSupport's click, row and comment helpers, and checks
 * both the screen and the backend. top() names the fragment now on top, so after each push or back
 * press it is read again. Backend effects are checked either by counting the backend log's lines
 * after a mark or by asking the API directly with the logged-in user's token. answered() is
 * awaited first, so that none of the app's requests is still running.
 */
package com.lorrono.tata;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.fragment.CommentsReplyFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.PublishHomeFragment;
import com.lorrono.tata.fragment.SearchEmptyFragment;
import com.lorrono.tata.fragment.TouTiaoCatFragment;
import com.lorrono.tata.fragment.TouTiaoFragment;
import com.lorrono.tata.fragment.TouTiaoListFragment;
import com.lorrono.tata.fragment.ToutiaoDetialFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorrono.tata.NewsVideoSupport.answered;
import static com.lorrono.tata.NewsVideoSupport.api;
import static com.lorrono.tata.NewsVideoSupport.click;
import static com.lorrono.tata.NewsVideoSupport.comment;
import static com.lorrono.tata.NewsVideoSupport.number;
import static com.lorrono.tata.NewsVideoSupport.row;
import static com.lorrono.tata.NewsVideoSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: the news home, the news list, the article. */
public class NewsTest extends AppTest {
    /**
     * Resolved once for each test instance; every open() builds its intent from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open(Class<? extends com.qmuiteam.qmui.arch.QMUIFragment> cls, Bundle args) {
        // The intent comes from MainActivity.of with the fragment class and its arguments, and
        // TestHost.start then starts the activity with it.
        return TestHost.start(MainActivity.class, MainActivity.of(app, cls, args));
    }

    private static RecyclerView list(Fragment f) {
        // Works only once the fragment's view exists.
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The pager's page at this index, among the fragment's child fragments. */
    static Fragment page(Fragment f, int index) {
        // Pages are matched by their "index" argument, not by their place in the manager's list,
        // which need not follow pager order; a child without arguments or without that key, read
        // as -1, never matches.
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            if (c.getArguments() != null && c.getArguments().getInt("index", -1) == index) return c;
        }
        throw new AssertionError("no page " + index);
    }

    @Test
    public void newsHomeTabsCategoryPickerSearchAndPublish() {
        // Settings go in before the home opens, since the tab counts below are read straight after
        // it opens.
        TestHost.loadSettings();
        MainActivity a = open(TouTiaoFragment.class, new Bundle());
        Fragment home = top(a);
        QMUITabSegment tabs = home.getView().findViewById(R.id.tabSegment);
        ViewPager pager = home.getView().findViewById(R.id.contentViewPager);
        assertEquals(6, tabs.getTabCount());
        assertEquals("科技", tabs.getTab(3).getText().toString());
        // The pager opens on the third page, index 2, not on 关注 at index 0.
        assertEquals(2, pager.getCurrentItem());
        Fragment follows = page(home, 0); // 关注, logged out: nothing to show
        TestHost.waitFor("the empty 关注 list", () -> follows.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000);

        click(home.getView().findViewById(R.id.menuicon));
        Fragment cat = top(a);
        assertTrue(cat instanceof TouTiaoCatFragment);
        TestHost.clickText(cat.getView(), "体育");
        TestHost.waitFor("the news home again", () -> top(a) == home, 5000);
        // Choosing 体育 closes the picker and moves the pager to index 4.
        assertEquals(4, pager.getCurrentItem());
        Fragment sports = page(home, 4);
        TestHost.waitFor("the 体育 articles", () -> TestHost.findText(sports.getView(), "羽毛球公开赛落幕") != null, 10000);

        click(home.getView().findViewById(R.id.layout_search));
        assertTrue(top(a) instanceof SearchEmptyFragment);
        SearchTest.search(top(a), "手机");
        assertEquals(1, ((ViewPager) top(a).getView().findViewById(R.id.contentViewPager)).getCurrentItem()); // 头条
        // Two back presses pop the search result and then the empty search page, which leads back
        // to the same home fragment.
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(home, top(a));
        click(home.getView().findViewById(R.id.topbar_right_change_button));
        assertTrue(top(a) instanceof PublishHomeFragment);
    }

    @Test
    public void newsListRowKindsPagingNotInterestedAndReport() throws Exception {
        Bundle args = new Bundle();
        args.putString("type", "new");
        MainActivity a = open(TouTiaoListFragment.class, args);
        Fragment f = top(a);
        RecyclerView rv = list(f);
        TestHost.waitFor("page 1", () -> rv.getAdapter().getItemCount() > 0, 10000);
        assertEquals(11, rv.getAdapter().getItemCount()); // 10 articles and an ad row
        // one picture (14), several pictures (12), the video article 5 with its play time
        assertNotNull(row(rv, 0).findViewById(R.id.img));
        assertNull(row(rv, 0).findViewById(R.id.post_images));
        assertEquals(3, ((android.view.ViewGroup) row(rv, 2).findViewById(R.id.post_images)).getChildCount());
        assertEquals("01:35", TestHost.text(row(rv, 10).findViewById(R.id.playtime)));

        // The backend log's line count marks where this step's requests begin; logSince reads only
        // the lines after it.
        int mark = NewsVideoSupport.logLines();
        row(rv, 10); // the end of the list in view
        // The load-more pull is made with the end of the list already in view; page 2 adds five
        // rows, going from 11 to 16.
        NewsVideoSupport.pullUp(f.getView().findViewById(R.id.refreshLayout));
        TestHost.waitFor("page 2", () -> rv.getAdapter().getItemCount() == 16, 10000);
        NewsVideoSupport.pullUp(f.getView().findViewById(R.id.refreshLayout));
        // answered() runs before the log is read, so any page=3 request sent by the second pull
        // would already be written there.
        answered();
        assertEquals(1, NewsVideoSupport.logSince(mark, "toutiao/get_list", "page=2").size());
        assertEquals(0, NewsVideoSupport.logSince(mark, "toutiao/get_list", "page=3").size());

        // 不感兴趣 hides the first article here and in the next load
        row(rv, 0);
        click(row(rv, 0).findViewById(R.id.delicon));
        TestHost.clickText(NewsVideoSupport.dialogWith("不感兴趣！").getWindow().getDecorView(), "不感兴趣！");
        // Hiding an article removes its row at once: 16 rows become 15.
        assertEquals(15, rv.getAdapter().getItemCount());
        // The hidden article's id, 14, is kept first in the stored "toutiao_unlike" array, and the
        // next refresh sends it as unlike=14.
        assertEquals(14, AppUtils.get_prefs_array("toutiao_unlike").getIntValue(0));
        assertTrue(TestHost.findText(rv, "羽毛球公开赛落幕") == null);
        mark = NewsVideoSupport.logLines();
        NewsVideoSupport.pullDown(f.getView().findViewById(R.id.refreshLayout));
        answered();
        assertEquals(1, NewsVideoSupport.logSince(mark, "toutiao/get_list?page=1&type=new&unlike=14").size());
        // With article 14 gone, the refreshed list opens with 5G 应用新场景.
        assertEquals("5G 应用新场景", TestHost.text(row(rv, 0).findViewById(R.id.post_title)));

        click(row(rv, 0).findViewById(R.id.delicon));
        // The same row menu also offers 举报内容, which leaves the list and starts WebPageModule on
        // the bundled report page.
        TestHost.clickText(NewsVideoSupport.dialogWith("举报内容").getWindow().getDecorView(), "举报内容");
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageModule.class.getName(), report.getComponent().getClassName());
        assertEquals("file:///android_asset/widget/report.html", report.getStringExtra("startUrl"));
    }

    @Test
    public void articleAuthorFollowLikeCollectCommentsAndRelated() throws Exception {
        // A user registered just now is stored as the app's login, and its token is used for the
        // direct API checks.
        String token = NewsVideoSupport.freshUser().getString("Token");
        Bundle args = new Bundle();
        args.putString("type", "tech");
        MainActivity a = open(TouTiaoListFragment.class, args);
        RecyclerView rv = list(top(a));
        // The 科技 list has six rows: five articles and the ad row.
        TestHost.waitFor("the 科技 articles", () -> rv.getAdapter().getItemCount() == 6, 10000);
        click(row(rv, 5).findViewById(R.id.post_title)); // article 1, after 13, 10, 7, the ad row and 4
        Fragment d = top(a);
        assertTrue(d instanceof ToutiaoDetialFragment);
        View v = d.getView();
        TestHost.waitFor("the article", () -> "头条编辑部".equals(TestHost.text(v.findViewById(R.id.username))), 10000);
        assertEquals("新款手机发布会看点汇总", TestHost.text(v.findViewById(R.id.post_title)));
        assertEquals("未关注", TestHost.text(v.findViewById(R.id.btn_follow)));
        RecyclerView comments = v.findViewById(R.id.recyclerView);
        TestHost.waitFor("the comments", () -> comments.getAdapter().getItemCount() > 0, 10000);
        // answered() lets every pending load finish before rowWith scrolls through the comment
        // rows one by one; rowWith throws if 期待新品 is missing.
        answered();
        NewsVideoSupport.rowWith(comments, "期待新品");
        RecyclerView related = v.findViewById(R.id.recyclerViewRelate);
        TestHost.waitFor("the related articles", () -> TestHost.findText(related, "5G 应用新场景") != null, 10000);

        click(v.findViewById(R.id.btn_follow));
        // The button text flips at once; the backend is checked only after answered().
        assertEquals("已关注", TestHost.text(v.findViewById(R.id.btn_follow)));
        answered();
        assertEquals(1, api("GET", "users/info?id=3", token, null).getJSONObject("data").getIntValue("follow_count"));

        // Both counts are read before the taps, so each tap is checked as an increase of one on
        // screen.
        int likes = number(v.findViewById(R.id.favedount)), collected = number(v.findViewById(R.id.collectioncount));
        click(v.findViewById(R.id.favediv));
        assertEquals(likes + 1, number(v.findViewById(R.id.favedount)));
        answered();
        assertEquals(1, api("GET", "toutiao/details?id=1", token, null).getJSONObject("data").getIntValue("flower_like_count"));
        click(v.findViewById(R.id.collectiondiv));
        assertEquals(collected + 1, number(v.findViewById(R.id.collectioncount)));
        answered();
        assertEquals(1, api("GET", "toutiao/details?id=1", token, null).getJSONObject("data").getIntValue("toutiao_like_count"));

        // A nanoTime suffix keeps the text unique, because the backend turns away a repeated
        // identical comment, as the last test shows.
        String text = "写得好 " + System.nanoTime();
        comment(v, text);
        answered();
        // The new comment shows first in the list, which matches the backend list ordered by id
        // descending.
        assertEquals(text, TestHost.text(row(comments, 0).findViewById(R.id.comment_content)));
        JSONArray rows = api("GET", "toutiao/comment_list?id=1&type=1&orderby=id%20desc", token, null).getJSONObject("data").getJSONArray("data");
        assertEquals(text, rows.getJSONObject(0).getString("content"));

        click(NewsVideoSupport.rowWith(comments, "期待新品").findViewById(R.id.laud));
        answered();
        assertEquals(1, comment7(token).getIntValue("FlowerLike"));
        click(NewsVideoSupport.rowWith(comments, "期待新品").findViewById(R.id.reply));
        Fragment replies = top(a);
        assertTrue(replies instanceof CommentsReplyFragment);
        TestHost.waitFor("the replies", () -> TestHost.findText(replies.getView(), "我也是") != null, 10000);
        comment(replies.getView(), "同感 " + System.nanoTime());
        answered();
        a.onBackPressed();
        // the reply counts on the comment replied to, not on the new one above it
        assertEquals("回复", TestHost.text(row(comments, 0).findViewById(R.id.replytxt)));
        // The expected label is the backend's reply_count followed by " 回复", for example "2 回复"
        // when two replies exist.
        assertEquals(comment7(token).getIntValue("reply_count") + " 回复", TestHost.text(NewsVideoSupport.rowWith(comments, "期待新品").findViewById(R.id.replytxt)));

        click(row(related, 0));
        Fragment next = top(a);
        // Tapping a related article pushes a second detail fragment rather than reusing the one
        // already open.
        assertTrue(next instanceof ToutiaoDetialFragment && next != d);
        TestHost.waitFor("the related article", () -> "5G 应用新场景".equals(TestHost.text(next.getView().findViewById(R.id.post_title))), 10000);
    }

    /** Comment 7 (期待新品) of article 1, as the backend gives it to this user. */
    private static JSONObject comment7(String token) {
        // findFirst().get() throws when the list holds no comment 7, which fails the calling test.
        return api("GET", "toutiao/comment_list?id=1&type=1", token, null).getJSONObject("data").getJSONArray("data")
                .stream().map(o -> (JSONObject) o).filter(c -> c.getIntValue("id") == 7).findFirst().get();
    }

    @Test
    public void articleRefusesLoggedOutActionsEmptyOrRepeatedCommentsAndAMissingArticle() throws Exception {
        Bundle args = new Bundle();
        // Both the post JSON and post_id carry article id 2.
        args.putString("post", "{\"id\":2}");
        args.putInt("post_id", 2);
        MainActivity a = open(ToutiaoDetialFragment.class, args);
        View v = top(a).getView();
        TestHost.waitFor("the article", () -> "本周体育赛事回顾".equals(TestHost.text(v.findViewById(R.id.post_title))), 10000);
        // Liking while logged out opens LoginFragment; the back press returns to the article, and
        // following then does the same.
        click(v.findViewById(R.id.favediv));
        assertTrue(top(a) instanceof LoginFragment);
        a.onBackPressed();
        click(v.findViewById(R.id.btn_follow));
        assertTrue(top(a) instanceof LoginFragment);
        a.onBackPressed();

        // The user logs in only now, after the logged-out taps.
        String token = NewsVideoSupport.freshUser().getString("Token");
        // no comments yet, then one from elsewhere: the next tab shows it
        RecyclerView comments = v.findViewById(R.id.recyclerView);
        TestHost.waitFor("the empty comments", () -> v.findViewById(R.id.nodata).getVisibility() == View.VISIBLE, 10000);
        // The comment is posted straight to the backend, so the article's list only shows it once
        // the 最新 tab is selected.
        api("POST", "toutiao/comment", token, "fid=2&content=" + System.nanoTime());
        ((QMUITabSegment) v.findViewById(R.id.tabSegment)).selectTab(1);
        TestHost.waitFor("the comment under 最新", () -> comments.getAdapter().getItemCount() == 1, 10000);
        assertEquals(View.VISIBLE, comments.getVisibility());
        // An empty comment is refused with a toast; the next two lines fill in and send a comment
        // box found again through popupWith.
        comment(v, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        String text = "同一句话 " + System.nanoTime();
        ((EditText) NewsVideoSupport.popupWith("发布").findViewById(R.id.msg)).setText(text);
        click(NewsVideoSupport.popupWith("发布").findViewById(R.id.btn_fabu));
        TestHost.waitFor("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Sending the same text again is refused with a toast, and the backend holds that text
        // exactly once.
        comment(v, text);
        assertEquals("请勿重复回复相同内容", ShadowToast.getTextOfLatestToast());
        answered();
        assertEquals(1, api("GET", "toutiao/comment_list?id=2&type=1", token, null).getJSONObject("data").getJSONArray("data")
                .stream().filter(o -> text.equals(((JSONObject) o).getString("content"))).count());

        // The same Bundle is reused: putString and putInt replace id 2 with 9999, an id that has
        // no article.
        args.putString("post", "{\"id\":9999}");
        args.putInt("post_id", 9999);
        MainActivity b = open(ToutiaoDetialFragment.class, args);
        TestHost.waitFor("the missing article", () -> NewsVideoSupport.dialogWith("该文章不存在") != null, 10000);
        TestHost.clickText(NewsVideoSupport.dialogWith("该文章不存在").getWindow().getDecorView(), "确定");
        // Confirming the 该文章不存在 dialog finishes the second activity.
        assertTrue(b.isFinishing());
    }
}
