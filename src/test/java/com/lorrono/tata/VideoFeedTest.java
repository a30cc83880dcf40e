/*
 * Opens VideoFragment in MainActivity and checks the list on its shown tab against the backend's
 * feeds/videos answer for the hot type, then opens the first post's detail. FeedTestBase helpers
 * find the shown list fragment, its RecyclerView and rows, and open a post by id.
 */
package com.lorrono.tata;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrono.tata.adapter.WeiboFallAdapter;
import com.lorrono.tata.fragment.VideoFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.lorrono.tata.fragment.WeiboListFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The video feed (VideoFragment, opened as the host opens it): tabs of video posts, an item's detail. */
public class VideoFeedTest extends FeedTestBase {

    @Test
    public void tabsOfVideoPostsAndAnItemOpensItsVideoDetail() throws Exception {
        MainActivity a = TestHost.start(MainActivity.class,
                MainActivity.of(RuntimeEnvironment.getApplication(), VideoFragment.class, new Bundle()));
        // Waits until the feed fragment is on top and its visible list has items; checking any
        // earlier would see an empty adapter.
        TestHost.waitFor("the video feed", () -> top(a) instanceof VideoFragment
                && shown(top(a), WeiboListFragment.class) != null
                && list(shown(top(a), WeiboListFragment.class)).getAdapter().getItemCount() > 0, 15000);
        VideoFragment v = (VideoFragment) top(a);
        assertEquals(3, ((QMUITabSegment) v.getView().findViewById(R.id.tabSegment)).getTabCount());
        WeiboListFragment l = shown(v, WeiboListFragment.class);
        assertEquals("feeds/videos", l.getArguments().getString("api"));
        assertEquals("hot", l.getArguments().getString("type"));
        WeiboFallAdapter ad = (WeiboFallAdapter) list(l).getAdapter();
        // One page holds at most ten posts: with a total of 4 the list shows 4, and with 25 it
        // shows 10.
        int total = api("GET", "feeds/videos", "type=hot", null).getJSONObject("data").getIntValue("total");
        assertEquals(Math.min(10, total), ad.getItemCount());
        // Every post shown in this feed must carry a VideoURL.
        for (int i = 0; i < ad.getItemCount(); i++) assertNotNull(ad.getItem(i).getString("VideoURL"));
        // The first row shows its play time, which must match the post's video_time.
        View playtime = row(list(l), 0, R.id.playtime);
        assertEquals(View.VISIBLE, playtime.getVisibility());
        assertEquals(ad.getItem(0).getString("video_time"), TestHost.text(playtime));

        int id = ad.getItem(0).getIntValue("id");
        WeiboDetialFragment d = openPost(a, l, id);
        assertEquals("编号ID: " + id, TestHost.text(d.getView().findViewById(R.id.postc_id)));
        // A video post's detail shows the player and hides the banner.
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.detail_player).getVisibility());
        assertEquals(View.GONE, d.getView().findViewById(R.id.banner).getVisibility());
    }
}
