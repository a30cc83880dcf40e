/*
 * Tests search started from the feed tab. start() opens the search start page by tapping the
 * search bar, search() types a key and taps 搜索 in the top bar, and texts() joins the texts of a
 * group's children in order. The first test checks the hot keys, the empty-key toast, and the
 * posts and users tabs of the results against the API, then searches again from the results page.
 * The second seeds the history and checks opening, deleting and clearing entries. History is kept
 * in the "postsearch" preference as a JSON array of keys, with each new search appended at the
 * end.
 */
package com.lorrono.tata;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.lorrono.tata.adapter.UsersListAdapter;
import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.SearchEmptyFragment;
import com.lorrono.tata.fragment.SearchFragment;
import com.lorrono.tata.fragment.TouTiaoListFragment;
import com.lorrono.tata.fragment.UserCenterFragment;
import com.lorrono.tata.fragment.UsersListFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.lorrono.tata.fragment.WeiboListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search: the start page (SearchEmptyFragment) and the results (SearchFragment) for posts, news and users. */
public class SearchTest extends FeedTestBase {

    private static SearchEmptyFragment start(MainActivity a) {
        shown(a, WeiboFragment.class).getView().findViewById(R.id.layout_search).performClick();
        TestHost.settle(300);
        // The start page is whatever fragment is on top after the tap settles.
        return (SearchEmptyFragment) top(a);
    }

    /**
     * This is package-private and static, so other tests can search from either the start page or
     * the results page.
     */
    static void search(Fragment page, String key) {
        ((EditText) page.getView().findViewById(R.id.et_search)).setText(key);
        TestHost.clickText(page.getView().findViewById(R.id.topbar), "搜索");
        TestHost.settle(300);
    }

    private static List<String> texts(ViewGroup g) {
        List<String> out = new ArrayList<>();
        // Each child adds all its texts, so a row with several text views adds several entries.
        for (int i = 0; i < g.getChildCount(); i++) out.addAll(TestHost.texts(g.getChildAt(i)));
        return out;
    }

    @Test
    public void keywordShowsPostsNewsAndUsers() throws Exception {
        MainActivity a = home();
        SearchEmptyFragment e = start(a);
        assertEquals(java.util.Arrays.asList("旅行", "美食", "摄影", "猫咪", "周末"), texts(e.getView().findViewById(R.id.hot_keys)));
        search(e, "");
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        // With an empty key the start page stays on top, which is checked by identity.
        assertTrue(top(a) == e);

        search(e, "小红");
        SearchFragment s = (SearchFragment) top(a);
        // After the first search the history holds exactly that one key.
        assertEquals("[\"小红\"]", PreferenceUtils.getString("postsearch", ""));
        // The wait needs both the posts fragment to exist and its list to have rows, because the
        // pager creates its pages lazily.
        TestHost.waitFor("posts", () -> shown(s, WeiboListFragment.class) != null
                && list(shown(s, WeiboListFragment.class)).getAdapter().getItemCount() > 0, 10000);
        WeiboFallAdapter posts = (WeiboFallAdapter) list(shown(s, WeiboListFragment.class)).getAdapter();
        // The expected posts come from the same keyword with type=new. They are compared by count
        // and then by id in order.
        JSONArray want = api("GET", "feeds/feeds", "type=new&keyword=" + enc("小红"), null).getJSONObject("data").getJSONArray("data");
        assertEquals(want.size(), posts.getItemCount());
        for (int i = 0; i < want.size(); i++) assertEquals(want.getJSONObject(i).getIntValue("id"), posts.getItem(i).getIntValue("id"));

        ViewPager pager = s.getView().findViewById(R.id.contentViewPager);
        // Page 2 is the users tab; passing false switches without smooth scrolling.
        pager.setCurrentItem(2, false);
        TestHost.waitFor("users", () -> shown(s, UsersListFragment.class) != null
                && list(shown(s, UsersListFragment.class)).getAdapter().getItemCount() > 0, 10000);
        UsersListAdapter users = (UsersListAdapter) list(shown(s, UsersListFragment.class)).getAdapter();
        // The users list must show as many rows as the API reports in total.
        assertEquals(api("GET", "users/UserList", "keyword=" + enc("小红"), null).getJSONObject("data").getIntValue("total"), users.getItemCount());
        assertEquals("小红", users.getItem(0).getString("username"));
        // Tapping the first user opens that user's centre with user_id 2 as its argument.
        list(shown(s, UsersListFragment.class)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.settle(300);
        assertTrue(top(a) instanceof UserCenterFragment);
        assertEquals(2, top(a).getArguments().getInt("user_id"));
        a.popBackStack();
        TestHost.settle(300);

        // a new keyword on the results page: the news of it
        pager.setCurrentItem(1, false);
        // Searching again from the results page runs the new key and appends it to the history
        // after the first.
        search(s, "芯片");
        TestHost.waitFor("news", () -> shown(s, TouTiaoListFragment.class) != null
                && TestHost.texts(shown(s, TouTiaoListFragment.class).getView()).contains("国产芯片新进展"), 10000);
        assertEquals("[\"小红\",\"芯片\"]", PreferenceUtils.getString("postsearch", ""));
    }

    @Test
    public void historyOpensDeletesAndClears() throws Exception {
        // The history is seeded before home() so the start page reads these three keys.
        PreferenceUtils.setString("postsearch", "[\"猫咪\",\"周末\",\"西湖\"]");
        MainActivity a = home();
        SearchEmptyFragment e = start(a);
        ViewGroup history = e.getView().findViewById(R.id.groupListView);
        assertEquals(java.util.Arrays.asList("猫咪", "周末", "西湖"), texts(history));

        // Tapping a history entry opens the results with that key as the "key" argument.
        TestHost.clickText(history, "周末");
        assertTrue(top(a) instanceof SearchFragment);
        assertEquals("周末", top(a).getArguments().getString("key"));
        a.popBackStack();
        TestHost.settle(300);

        // The first row's delete button removes 猫咪 from both the preference and the list.
        history.getChildAt(0).findViewById(R.id.btn_del).performClick();
        assertEquals("[\"周末\",\"西湖\"]", PreferenceUtils.getString("postsearch", ""));
        assertEquals(java.util.Arrays.asList("周末", "西湖"), texts(history));

        // a hot key searches too, and joins the history
        TestHost.clickText(e.getView().findViewById(R.id.hot_keys), "旅行");
        assertEquals("旅行", top(a).getArguments().getString("key"));
        // A hot key is appended to the end of the history, like a typed key.
        assertEquals("[\"周末\",\"西湖\",\"旅行\"]", PreferenceUtils.getString("postsearch", ""));
        a.popBackStack();
        TestHost.settle(300);

        // Clearing leaves an empty JSON array in the preference and no rows in the list.
        e.getView().findViewById(R.id.btn_cear).performClick();
        assertEquals("[]", PreferenceUtils.getString("postsearch", ""));
        assertEquals(0, history.getChildCount());
    }
}
