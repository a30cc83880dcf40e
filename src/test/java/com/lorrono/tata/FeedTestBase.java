package com.lorrono.tata;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Steps shared by the feed, detail, comment and search tests. */
public abstract class FeedTestBase extends AppTest {

    /** Starts the main screen and waits until the home feed's first page shows. */
    protected MainActivity home() {
        MainActivity a = TestHost.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TestHost.waitFor("the home feed", () -> {
            Fragment f = shown(a, com.lorrono.tata.fragment.WeiboListFragment.class);
            return f != null && list(f).getAdapter().getItemCount() > 0;
        }, 15000);
        return a;
    }

    /** The top fragment of the activity's container. */
    protected static Fragment top(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.huanhuandaba);
    }

    /** The first shown fragment of this class, searched through all nested fragment managers. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
        return find(a.getSupportFragmentManager().getFragments(), cls);
    }

    /** The first shown fragment of this class inside the given one. */
    protected static <T extends Fragment> T shown(Fragment parent, Class<T> cls) {
        return find(parent.getChildFragmentManager().getFragments(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(List<Fragment> list, Class<T> cls) {
        for (Fragment f : list) {
            if (f == null || !f.isAdded() || f.getView() == null || !f.getUserVisibleHint()) continue;
            if (cls.isInstance(f)) return (T) f;
            T in = find(f.getChildFragmentManager().getFragments(), cls);
            if (in != null) return in;
        }
        return null;
    }

    protected static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** Lays the list out so that the rows of the current data exist as views. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** Drags a finger over the refresh layout: down (pull to refresh) or up (load more). */
    protected static void pull(View refresh, boolean up) {
        long t = SystemClock.uptimeMillis();
        float from = up ? 1500 : 300, to = up ? 300 : 1500;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, from, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, (from + to) / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, to, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 500, to, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Logs the seed user n (1..4) in, storing what the backend's login answers. */
    protected static void login(int n) throws Exception {
        TestHost.login("1380000000" + n);
    }

    /** Calls the backend replacement directly (test set-up and checks). */
    protected static JSONObject api(String method, String path, String form, String token) throws Exception {
        boolean post = method.equals("POST");
        return NewsVideoSupport.api(method, post || form == null ? path : path + "?" + form, token, post ? form : null);
    }

    /** What the backend replacement logged so far (one line per request). */
    protected static String backendLog() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
    }

    /** The view of the given id in the list's row at this adapter position. */
    protected static View row(RecyclerView list, int pos, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        return h.itemView.findViewById(id);
    }

    /** Loads more of the list (scrolled to its end, a pull up); true when rows were added. */
    protected static boolean loadMore(Fragment f) {
        RecyclerView list = list(f);
        int before = list.getAdapter().getItemCount();
        list.scrollToPosition(before - 1);
        TestHost.settle(100);
        pull(f.getView().findViewById(R.id.refreshLayout), true);
        waitIdle(f);
        TestHost.settle(100);
        return list.getAdapter().getItemCount() > before;
    }

    /**
     * Waits until the screen has its answer: its "a request is in flight" flag is down, and so is
     * faving where a screen keeps its like and follow requests apart from the list's.
     */
    protected static void waitIdle(Object screen) {
        TestHost.waitFor("the answer", () -> {
            try {
                java.lang.reflect.Field x = screen.getClass().getDeclaredField("ajaxing");
                x.setAccessible(true);
                if (x.getInt(screen) != 0) return false;
                for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
                    if (f.getName().equals("faving")) {
                        f.setAccessible(true);
                        return f.getInt(screen) == 0;
                    }
                }
                return true;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }, 10000);
    }

    /** Opens the detail of the post with this id from a feed list, paging on until the post shows. */
    protected static com.lorrono.tata.fragment.WeiboDetialFragment openPost(FragmentActivity a, Fragment f, int id) {
        RecyclerView list = list(f);
        com.lorrono.tata.adapter.WeiboFallAdapter ad = (com.lorrono.tata.adapter.WeiboFallAdapter) list.getAdapter();
        int pos = -1;
        while (pos < 0) {
            for (int i = 0; i < ad.getItemCount(); i++) {
                if (!ad.getItem(i).containsKey("is_ad") && ad.getItem(i).getIntValue("id") == id) pos = i;
            }
            if (pos < 0 && !loadMore(f)) throw new AssertionError("post " + id + " not in the list");
        }
        list.scrollToPosition(pos);
        TestHost.settle(200);
        row(list, pos, R.id.img).performClick();
        return detail(a);
    }

    /** Waits until the top screen is a post detail whose post has loaded. */
    protected static com.lorrono.tata.fragment.WeiboDetialFragment detail(FragmentActivity a) {
        TestHost.waitFor("the detail", () -> top(a) instanceof com.lorrono.tata.fragment.WeiboDetialFragment
                && TestHost.text(top(a).getView().findViewById(R.id.username)).length() > 0, 10000);
        return (com.lorrono.tata.fragment.WeiboDetialFragment) top(a);
    }

    /** The root view of the newest window (a popup over the activity). */
    @SuppressWarnings("unchecked")
    protected static View newestWindow() throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(global);
        return views.get(views.size() - 1);
    }

    /** Types into the comment box that the tap opened and taps 发布. */
    protected static void writeComment(String text) throws Exception {
        View box = newestWindow();
        ((android.widget.EditText) box.findViewById(R.id.msg)).setText(text);
        box.findViewById(R.id.btn_fabu).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Creates a post of user n (1..4) through the backend and returns its id. */
    protected static int newPost(int n, String content) throws Exception {
        return api("POST", "feeds/add", "tid=1&content=" + enc(content), "seed-token-" + n).getJSONObject("data").getIntValue("id");
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
