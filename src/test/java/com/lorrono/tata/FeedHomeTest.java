/*
 * Checks that the feed home builds its tabs from the fixed three plus the settings' categories,
 * that picking a category in the picker moves both the tab strip and the pager to that category's
 * page, and that the search box opens the empty search screen.
 */
package com.lorrono.tata;

import androidx.viewpager.widget.ViewPager;

import com.lorrono.tata.fragment.SearchEmptyFragment;
import com.lorrono.tata.fragment.WeiboCatFragment;
import com.lorrono.tata.fragment.WeiboFragment;
import com.lorrono.tata.fragment.WeiboListFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed home (WeiboFragment): its tabs, the category picker and the search box. */
public class FeedHomeTest extends FeedTestBase {

    @Test
    public void tabsFromSettingsCategoryPickerAndSearchBox() throws Exception {
        MainActivity a = home();
        WeiboFragment home = shown(a, WeiboFragment.class);
        QMUITabSegment tabs = home.getView().findViewById(R.id.tabSegment);
        ViewPager pager = home.getView().findViewById(R.id.contentViewPager);
        // 关注 发现 推荐 + the four FeedsClass categories of the settings; 推荐 first
        assertEquals(7, tabs.getTabCount());
        // 推荐 sits at index 2, after 关注 and 发现, and its list type is "hot".
        assertEquals(2, pager.getCurrentItem());
        assertEquals("hot", shown(a, WeiboListFragment.class).getArguments().getString("type"));

        home.getView().findViewById(R.id.menuicon).performClick();
        TestHost.settle(300);
        WeiboCatFragment cat = (WeiboCatFragment) top(a);
        // 美食 moves the tab strip and the pager to index 4, the second category after the three
        // fixed tabs.
        TestHost.clickText(cat.getView(), "美食");
        TestHost.settle(500);
        assertEquals(4, tabs.getSelectedIndex());
        assertEquals(4, pager.getCurrentItem());
        com.lorrono.tata.adapter.WeiboFallAdapter food =
                (com.lorrono.tata.adapter.WeiboFallAdapter) list(shown(a, WeiboListFragment.class)).getAdapter();
        assertTrue(food.getItemCount() > 0);
        // The shown page must hold rows, and every row must have tid 2.
        for (int i = 0; i < food.getItemCount(); i++) assertEquals(2, food.getItem(i).getIntValue("tid"));

        // The search box opens SearchEmptyFragment on top of the container.
        home.getView().findViewById(R.id.layout_search).performClick();
        TestHost.settle(300);
        assertTrue(top(a) instanceof SearchEmptyFragment);
    }
}
