package com.lorrono.tata;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Helpers of the news and short-video tests: the backend seen from the test, rows, pulls, tabs. */
class NewsVideoSupport {

    /** Asks the backend replacement directly, as the app's user with this token. */
    static JSONObject api(String method, String pathAndQuery, String token, String form) {
        try {
            return call(method, pathAndQuery, token, form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject call(String method, String pathAndQuery, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/" + pathAndQuery).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new user (SMS code read from the backend log) and stores the answer as the app's login. */
    static JSONObject freshUser() throws Exception {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        api("POST", "sms/send", null, "phone=" + phone);
        JSONObject user = api("POST", "login/register", null,
                "phone=" + phone + "&password=123456&code=" + TestHost.smsCode(phone)).getJSONObject("data");
        PreferenceUtils.setString("userinfo", user.toJSONString());
        return user;
    }

    /** Waits until every request the app sent has been answered and its answer handled. */
    static void answered() {
        TestHost.waitFor("the backend's answers", () -> {
            try {
                java.lang.reflect.Field f = com.lzy.okgo.OkGo.class.getDeclaredField("runningCalls");
                f.setAccessible(true);
                synchronized (com.lzy.okgo.OkGo.getInstance()) {
                    return ((java.util.Map<?, ?>) f.get(com.lzy.okgo.OkGo.getInstance())).isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }, 10000);
    }

    /** The shown dialog that holds this text. */
    static android.app.Dialog dialogWith(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && TestHost.findText(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    /** The fragment on top of the host's container. */
    static Fragment top(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        return a.getSupportFragmentManager().findFragmentById(R.id.huanhuandaba);
    }

    static int logLines() throws Exception {
        return Files.readAllLines(Paths.get(System.getProperty("backend.log")), StandardCharsets.UTF_8).size();
    }

    /** The backend log's lines after the first `from` ones that contain every part. */
    static List<String> logSince(int from, String... parts) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("backend.log")), StandardCharsets.UTF_8);
        List<String> out = new ArrayList<>();
        for (String l : lines.subList(Math.min(from, lines.size()), lines.size())) {
            boolean all = true;
            for (String p : parts) all &= l.contains(p);
            if (all) out.add(l);
        }
        return out;
    }

    /** The laid-out row at an adapter position, scrolled into view. */
    static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) throw new AssertionError("row " + pos + " is not laid out");
        return h.itemView;
    }

    /** The first row that shows this text, each row scrolled into view in turn. */
    static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (TestHost.findText(row(rv, i), text) != null) return row(rv, i);
        }
        throw new AssertionError("no row shows " + text);
    }

    static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger pull upwards over the view (load more of a refresh layout). */
    static void pullUp(View v) {
        pull(v, 0.8f, -1);
    }

    /** A finger pull downwards over the view (refresh of a refresh layout). */
    static void pullDown(View v) {
        pull(v, 0.2f, 1);
    }

    private static void pull(View v, float from, int direction) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() * from, dy = -direction * v.getResources().getDisplayMetrics().density * 150;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - dy / 2, 0);
        MotionEvent move2 = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - dy, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - dy, 0);
        for (MotionEvent e : new MotionEvent[]{down, move, move2, up}) v.dispatchTouchEvent(e);
        ShadowLooper.idleMainLooper();
    }

    /** The view shown last in a window of its own (a popup), searched for this text. */
    @SuppressWarnings("unchecked")
    static View popupWith(String text) throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object global = g.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> views = (List<View>) f.get(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            if (TestHost.findText(views.get(i), text) != null) return views.get(i);
        }
        return null;
    }

    /** Taps the tab at this index (a tab view tells a tap by its gesture detector, not by click). */
    static void clickTab(QMUITabSegment tabs, int index) {
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(index);
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestHost.settle(android.view.ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    static int number(View v) {
        return Integer.parseInt(TestHost.text(v));
    }

    /** Writes a comment through the page's comment box. */
    static void comment(View page, String text) throws Exception {
        click(page.findViewById(R.id.reply_filed));
        View box = popupWith("发布");
        ((android.widget.EditText) box.findViewById(R.id.msg)).setText(text);
        click(box.findViewById(R.id.btn_fabu));
    }
}
