/*
 * Drives the short-video screens inside MainActivity against the running backend and checks each
 * user action twice: once on screen, and again through the backend's own answers or its request
 * log. Helpers find a video in the backend list as seen with this user's token, find its position
 * in a swiping player while skipping ad pages, and return the rendered page for a position. The
 * first two tests call loadSettings before opening a screen, because the category tabs and hot
 * keywords come from the stored settings. Tests that need a logged-in user call freshUser first,
 * and a log mark is taken before any actions whose requests are counted.
 */
package com.lorrono.tata;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.adapter.SmallVideoAdapter;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.PubSmallVideoFragment;
import com.lorrono.tata.fragment.SVideoCommentsFragment;
import com.lorrono.tata.fragment.SVideoListFragment;
import com.lorrono.tata.fragment.SVideoSearchEmptyFragment;
import com.lorrono.tata.fragment.SearchFragment;
import com.lorrono.tata.fragment.SmallVideoCommentsFragment;
import com.lorrono.tata.fragment.SmallVideoDetialFragment;
import com.lorrono.tata.fragment.SmallVideoFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;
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
import static org.junit.Assert.assertTrue;

/** Short videos: the swiping list with its comment sheet, the search start page, the grid and its player. */
public class SmallVideoTest extends AppTest {
    /**
     * Application context used to build each MainActivity intent in open.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts a fully set-up MainActivity whose intent, from MainActivity.of, asks it to show this
     * fragment class with these arguments.
     */
    private MainActivity open(Class<? extends QMUIFragment> cls, Bundle args) {
        return TestHost.start(MainActivity.class, MainActivity.of(app, cls, args));
    }

    /** The video as the backend tells this user now. */
    private static JSONObject video(int id, String token) {
        // Scans only the first three pages of the newest list, and passes the user's token so that
        // per-user counts reflect that user; a video further down the list fails the test.
        for (int page = 1; page <= 3; page++) {
            JSONArray rows = api("GET", "video/get_list?type=new&page=" + page, token, null).getJSONObject("data").getJSONArray("data");
            for (int i = 0; i < rows.size(); i++) {
                if (rows.getJSONObject(i).getIntValue("id") == id) return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no video " + id);
    }

    /** The position of the video with this id in a swiping player. */
    private static int position(ViewPager2 vp, int id) {
        // The adapter's data mixes videos with ad entries; rows that carry is_ad are skipped, so
        // an ad sharing the id is never returned.
        JSONArray all = ((SmallVideoAdapter) vp.getAdapter()).getAlData();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("id") == id && !all.getJSONObject(i).containsKey("is_ad")) return i;
        }
        throw new AssertionError("no video " + id);
    }

    /** The page of a swiping player that shows the given position. */
    private static View page(ViewPager2 vp, int pos) {
        // Jumping without smooth scrolling makes the target page current before its row is read;
        // the pages live in the RecyclerView that is the ViewPager2's first child.
        vp.setCurrentItem(pos, false);
        return row((RecyclerView) vp.getChildAt(0), pos);
    }

    @Test
    public void shortVideoListSwipesLikesCollectsFollowsAndHasACommentSheet() throws Exception {
        // The seven category tabs checked below come from the stored settings, so those settings
        // must exist before the screen opens.
        TestHost.loadSettings();
        String token = NewsVideoSupport.freshUser().getString("Token");
        MainActivity a = open(SmallVideoFragment.class, new Bundle());
        Fragment home = top(a);
        QMUITabSegment tabs = home.getView().findViewById(R.id.tabSegment);
        assertEquals(7, tabs.getTabCount());
        assertEquals("搞笑", tabs.getTab(3).getText().toString());
        // The home opens on the tab at index 2, and that tab's list fragment is the one read next.
        assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.contentViewPager)).getCurrentItem());
        Fragment hot = NewsTest.page(home, 2);
        ViewPager2 vp = hot.getView().findViewById(R.id.recyclerView);
        TestHost.waitFor("the 推荐 videos", () -> vp.getAdapter().getItemCount() == 11, 10000); // 10 videos and an ad page

        // like, collect and follow on the first video
        JSONObject first = ((SmallVideoAdapter) vp.getAdapter()).getAlData().getJSONObject(0);
        // Read before any click, so the checks below use the backend's own id and author uid.
        int id = first.getIntValue("id"), author = first.getJSONObject("users").getIntValue("uid");
        View p = page(vp, 0);
        assertEquals(first.getString("title"), TestHost.text(p.findViewById(R.id.desc)));
        // Counts are read before clicking: each click raises the shown count by one straight away,
        // then answered() lets the backend reply before its stored value for this token is
        // checked.
        int likes = number(p.findViewById(R.id.favedount)), collected = number(p.findViewById(R.id.collectioncount));
        click(p.findViewById(R.id.favediv));
        assertEquals(likes + 1, number(p.findViewById(R.id.favedount)));
        answered();
        assertEquals(1, video(id, token).getIntValue("flower_like_count"));
        click(p.findViewById(R.id.collectiondiv));
        assertEquals(collected + 1, number(p.findViewById(R.id.collectioncount)));
        answered();
        assertEquals(1, video(id, token).getIntValue("toutiao_like_count"));
        click(p.findViewById(R.id.btn_follow));
        assertEquals("已关注", TestHost.text(p.findViewById(R.id.btn_follow)));
        answered();
        // The follow reaches the backend: the author's info, fetched with this user's token, shows
        // follow_count 1.
        assertEquals(1, api("GET", "users/info?id=" + author, token, null).getJSONObject("data").getIntValue("follow_count"));

        // swiping near the end loads the next page
        int mark = NewsVideoSupport.logLines();
        // Position 9 is one before the end of the 11 loaded pages, near enough to the end to make
        // the player load page 2.
        page(vp, 9);
        int hotTotal = total("hot");
        // Expects the whole hot list to fit in two pages with one ad page each: with a total of
        // 15, the adapter must reach 17 items.
        TestHost.waitFor("page 2", () -> vp.getAdapter().getItemCount() == hotTotal + 2, 10000); // and two ad pages
        // Exactly one page-2 request of the hot type, so reaching the end fires no duplicate
        // loads.
        assertEquals(1, NewsVideoSupport.logSince(mark, "video/get_list", "page=2", "type=hot").size());

        // the comment sheet of video 1: list, post, like, the three orders
        click(page(vp, position(vp, 1)).findViewById(R.id.commentdiv));
        Fragment sheet = top(a);
        assertTrue(sheet instanceof SmallVideoCommentsFragment);
        View s = sheet.getView();
        RecyclerView comments = s.findViewById(R.id.recyclerView);
        TestHost.waitFor("the comments", () -> comments.getAdapter().getItemCount() > 0, 10000);
        answered();
        View cute = NewsVideoSupport.rowWith(comments, "太可爱了");
        // The nanoTime suffix keeps the text unique, so the assertions cannot match a comment left
        // by an earlier run.
        String text = "拍得真好 " + System.nanoTime();
        comment(s, text);
        answered();
        // The new comment shows at the top of the sheet, and it is first in the backend's list
        // ordered by id descending.
        assertEquals(text, TestHost.text(row(comments, 0).findViewById(R.id.comment_content)));
        assertEquals(text, api("GET", "video/comment_list?id=1&type=7&orderby=id%20desc", token, null)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("content"));
        // The row is looked up again because posting re-rendered the list; the check then expects
        // the comment with id 6 to carry FlowerLike 1 for this user.
        click(NewsVideoSupport.rowWith(comments, "太可爱了").findViewById(R.id.laud));
        answered();
        assertTrue(api("GET", "video/comment_list?id=1&type=7", token, null).getJSONObject("data").getJSONArray("data")
                .stream().map(o -> (JSONObject) o).anyMatch(c -> c.getIntValue("id") == 6 && c.getIntValue("FlowerLike") == 1));
        QMUITabSegment orders = s.findViewById(R.id.tabSegment);
        // Tab 1 keeps the new comment first, tab 2 puts the just-liked comment first, and tab 0
        // returns to the opening order; answered() after each click lets that tab's reload arrive.
        NewsVideoSupport.clickTab(orders, 1);
        answered();
        assertEquals(text, TestHost.text(row(comments, 0).findViewById(R.id.comment_content)));
        NewsVideoSupport.clickTab(orders, 2);
        answered();
        assertTrue(TestHost.texts(row(comments, 0)).toString(), TestHost.findText(row(comments, 0), "太可爱了") != null);
        NewsVideoSupport.clickTab(orders, 0);
        answered();
        String sheetList = "api.videoapp.example/api/video/comment_list?id=1&type=7&orderby=";
        // One page-1 request per order since the mark. The likestime order counts twice: once for
        // the sheet's first load and once for the click back to tab 0.
        assertEquals(1, NewsVideoSupport.logSince(mark, sheetList + "id%20desc&page=1").size());
        assertEquals(1, NewsVideoSupport.logSince(mark, sheetList + "likes%20desc%2Cid%20desc&page=1").size());
        assertEquals(2, NewsVideoSupport.logSince(mark, sheetList + "likestime%20desc%2Cid%20desc&page=1").size());

        // Back closes the sheet. The fresh user follows only the author followed above, so the
        // first video under that tab must be that author's.
        a.onBackPressed();
        NewsVideoSupport.clickTab(tabs, 0); // 关注 now shows the followed author's videos
        ViewPager2 follows = NewsTest.page(home, 0).getView().findViewById(R.id.recyclerView);
        TestHost.waitFor("the 关注 videos", () -> follows.getAdapter().getItemCount() > 0, 10000);
        assertEquals(author, ((SmallVideoAdapter) follows.getAdapter()).getAlData().getJSONObject(0).getJSONObject("users").getIntValue("uid"));
    }

    @Test
    public void shortVideoSearchStartRefusesAnEmptyKeywordSwitchesTabsAndOpensPublishing() throws Exception {
        TestHost.loadSettings();
        MainActivity a = open(SmallVideoFragment.class, new Bundle());
        Fragment home = top(a);
        click(home.getView().findViewById(R.id.menuicon));
        Fragment s = top(a);
        assertTrue(s instanceof SVideoSearchEmptyFragment);
        // Needs loadSettings above; without stored settings there would be no hot keyword to show.
        assertTrue(TestHost.findText(s.getView(), "猫咪") != null); // a hot keyword from the settings

        // With the field empty, the search refuses: it shows a toast and the search page stays on
        // top.
        TestHost.clickText(s.getView(), "搜索");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(s, top(a));
        ((EditText) s.getView().findViewById(R.id.et_search)).setText("雪山");
        TestHost.clickText(s.getView(), "搜索");
        Fragment results = top(a);
        assertTrue(results instanceof SearchFragment);
        // The keyword reaches the results screen as its key argument.
        assertEquals("雪山", results.getArguments().getString("key"));
        a.onBackPressed();

        // Publishing needs a user: logged out, the button opens login; once freshUser has made a
        // user, the same button opens the publish page.
        TestHost.clickText(s.getView(), "发布小视频");
        assertTrue(top(a) instanceof LoginFragment);
        a.onBackPressed();
        NewsVideoSupport.freshUser();
        TestHost.clickText(s.getView(), "发布小视频");
        assertTrue(top(a) instanceof PubSmallVideoFragment);
        a.onBackPressed();

        // Tapping a category name pops back to the home and selects that tab; 美食 sits at index 4.
        TestHost.clickText(s.getView(), "美食");
        TestHost.waitFor("the short-video home again", () -> top(a) == home, 5000);
        assertEquals(4, ((ViewPager) home.getView().findViewById(R.id.contentViewPager)).getCurrentItem());
    }

    @Test
    public void shortVideoGridPagesAndOpensThePlayerThatSwipesOnAndShowsComments() throws Exception {
        // No loadSettings here: the grid takes its list endpoint and type straight from the
        // arguments.
        String token = NewsVideoSupport.freshUser().getString("Token");
        Bundle args = new Bundle();
        args.putString("api", "video/get_list");
        args.putString("type", "new");
        MainActivity a = open(SVideoListFragment.class, args);
        Fragment grid = top(a);
        RecyclerView rv = grid.getView().findViewById(R.id.recyclerView);
        // Ten covers make up one page of the grid.
        TestHost.waitFor("the covers", () -> rv.getAdapter().getItemCount() == 10, 10000);

        // the 9th cover; in the player it follows the 8 before it and the ad page
        int all = total("new");
        String ninth = ((com.lorrono.tata.adapter.SVideoListAdapter) rv.getAdapter()).getData().getJSONObject(8).getString("title");
        click(row(rv, 8));
        Fragment d = top(a);
        assertTrue(d instanceof SmallVideoDetialFragment);
        ViewPager2 vp = d.getView().findViewById(R.id.recyclerView);
        assertEquals(9, vp.getCurrentItem());
        assertEquals(ninth, TestHost.text(page(vp, 9).findViewById(R.id.desc)));
        // The player loads the rest of the list itself; all + 2 again assumes the list fits in two
        // pages with one ad page each.
        TestHost.waitFor("the next page", () -> vp.getAdapter().getItemCount() == all + 2, 10000);

        click(page(vp, position(vp, 1)).findViewById(R.id.commentdiv));
        // In this player the comments open in an inline panel that hosts a child fragment, not a
        // pushed sheet; 关闭 sets the panel to GONE.
        View panel = d.getView().findViewById(R.id.contentViewPager);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Fragment sheet = d.getChildFragmentManager().getFragments().get(0);
        assertTrue(sheet instanceof SVideoCommentsFragment);
        RecyclerView comments = sheet.getView().findViewById(R.id.recyclerView);
        TestHost.waitFor("the comments", () -> comments.getAdapter().getItemCount() > 0, 10000);
        answered();
        NewsVideoSupport.rowWith(comments, "太可爱了");
        String text = "好看 " + System.nanoTime();
        comment(sheet.getView(), text);
        answered();
        assertEquals(text, TestHost.text(row(comments, 0).findViewById(R.id.comment_content)));
        assertEquals(text, api("GET", "video/comment_list?id=1&type=7&orderby=id%20desc", token, null)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("content"));
        TestHost.clickText(sheet.getView(), "关闭");
        assertEquals(View.GONE, panel.getVisibility());

        // Back leaves the player and returns to the same grid instance.
        a.onBackPressed();
        assertEquals(grid, top(a));
        int mark = NewsVideoSupport.logLines();
        // Reaches row 9, the last of the first page, before pulling up for page 2; after that load
        // the grid holds every video.
        row(rv, 9);
        NewsVideoSupport.pullUp(grid.getView().findViewById(R.id.refreshLayout));
        TestHost.waitFor("page 2 of the grid", () -> rv.getAdapter().getItemCount() == all, 10000);
        row(rv, all - 1);
        // A pull at the last row, with everything already loaded, must not request a third page.
        NewsVideoSupport.pullUp(grid.getView().findViewById(R.id.refreshLayout));
        answered();
        assertEquals(0, NewsVideoSupport.logSince(mark, "video/get_list", "page=3").size());
    }

    @Test
    public void shortVideoPlayerSendsALoggedOutUserToLogin() throws Exception {
        Bundle args = new Bundle();
        args.putString("api", "video/get_list");
        args.putString("type", "new");
        MainActivity a = open(SVideoListFragment.class, args);
        RecyclerView rv = top(a).getView().findViewById(R.id.recyclerView);
        TestHost.waitFor("the covers", () -> rv.getAdapter().getItemCount() == 10, 10000);
        click(row(rv, 0));
        Fragment d = top(a);
        ViewPager2 vp = d.getView().findViewById(R.id.recyclerView);
        View p = page(vp, 0);
        String likes = TestHost.text(p.findViewById(R.id.favedount));
        for (int id : new int[]{R.id.favediv, R.id.collectiondiv, R.id.btn_follow}) {
            click(p.findViewById(id));
            assertTrue(top(a) instanceof LoginFragment);
            a.onBackPressed();
            assertEquals(d, top(a));
        }
        assertEquals(likes, TestHost.text(p.findViewById(R.id.favedount)));

        click(p.findViewById(R.id.commentdiv));
        Fragment sheet = d.getChildFragmentManager().getFragments().get(0);
        comment(sheet.getView(), "未登录的评论");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /** How many short videos the backend lists under this type now (other tests publish some). */
    static int total(String type) {
        return api("GET", "video/get_list?type=" + type + "&page=1", null, null).getJSONObject("data").getIntValue("total");
    }
}
