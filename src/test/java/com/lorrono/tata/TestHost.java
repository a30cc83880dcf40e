package com.lorrono.tata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Test-side host helpers: runs activities, waits on the backend, reads and draws the screen. */
public class TestHost {

    /** Runs the main looper (and the clock) until the condition holds, or fails after timeoutMs
     *  (three times that, for a machine under load: a wait only lasts until the condition holds). */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the backend answer what is pending: the main looper runs for a while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Creates the manifest's content providers, as Android does before the app runs (Robolectric doesn't). */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo p : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider((Class<android.content.ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /**
     * Runs the app's main screen until it has stored the server's settings (category lists, hot
     * keys), as an earlier run of the app leaves them for the screens opened later.
     */
    public static void loadSettings() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the settings", () -> !com.lorrono.tata.common.utils.PreferenceUtils.getString("setting", "").isEmpty(), 10000);
        c.pause().stop();
    }

    /** Starts the activity that the given activity asked for, as the host would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(cls, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = text(v);
            if (t.length() > 0) out.add(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** A TextView's text, trimmed of spaces and the zero-width spaces that QMUI adds. */
    public static String text(View v) {
        CharSequence t = ((TextView) v).getText();
        return t == null ? "" : t.toString().replace("\u200b", "").trim();
    }

    /** The first visible view whose text is exactly the given text. */
    public static View findText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(text(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the view with this text, or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The fragments shown now, outermost first, nested ones indented. */
    public static void fragments(List<Fragment> list, String indent, StringBuilder out) {
        for (Fragment f : list) {
            if (f == null || !f.isAdded() || f.isHidden() || f.getView() == null || !f.getUserVisibleHint()) continue;
            out.append(indent).append(f.getClass().getSimpleName()).append('\n');
            fragments(f.getChildFragmentManager().getFragments(), indent + "  ", out);
        }
    }

    /** What the screen shows: the activity, its fragments, the visible texts and any dialog. */
    public static String describe(Activity a) {
        StringBuilder s = new StringBuilder();
        s.append("activity: ").append(a.getClass().getSimpleName()).append('\n');
        if (a instanceof FragmentActivity) {
            StringBuilder f = new StringBuilder();
            fragments(((FragmentActivity) a).getSupportFragmentManager().getFragments(), "  ", f);
            if (f.length() > 0) s.append("fragments:\n").append(f);
        }
        View shown = a.getWindow().getDecorView();
        if (a instanceof FragmentActivity) {
            // a fragment pushed over the activity hides what lies below it
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.isVisible() && !(f.getView().getParent() instanceof androidx.viewpager.widget.ViewPager)) shown = f.getView();
            }
        }
        s.append("texts: ").append(texts(shown)).append('\n');
        Dialog d = dialog();
        if (d != null) s.append("dialog: ").append(texts(d.getWindow().getDecorView())).append('\n');
        return s.toString();
    }

    /** Draws the activity's window, and any dialog over it, into a PNG. */
    public static void png(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The last SMS code that the backend replacement logged for this phone. */
    public static String smsCode(String phone) throws Exception {
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("SMS " + phone + " (\\d+)").matcher(log);
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** POSTs the form (name, value, ...) to the backend replacement with the token header; its answer. */
    public static com.alibaba.fastjson.JSONObject post(String url, String token, String... form) throws Exception {
        okhttp3.FormBody.Builder body = new okhttp3.FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).header("token", token).post(body.build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(response.body().string());
        }
    }

    /** Logs a seed user in (password 123456): stores the backend's login answer as the login page does. */
    public static com.alibaba.fastjson.JSONObject login(String phone) throws Exception {
        com.alibaba.fastjson.JSONObject data = post("https://www.portal.example/api/login/login", "", "phone", phone,
                "password", "123456").getJSONObject("data");
        com.lorrono.tata.common.utils.PreferenceUtils.setString("userinfo", data.toJSONString());
        return data;
    }

    /** A phone number that no test of this backend run has used (the app's pattern: 139 and 8 digits). */
    public static String freshPhone() {
        return String.format("139%08d", java.util.concurrent.ThreadLocalRandom.current().nextInt(100000000));
    }

    /** Registers a new user through the backend (the SMS code from its log); the data of its answer. */
    public static com.alibaba.fastjson.JSONObject newUser() throws Exception {
        String phone = freshPhone();
        post("http://service.example/api/sms/send", "", "phone", phone);
        return post("http://service.example/api/login/register", "", "phone", phone, "code", smsCode(phone),
                "invite", "", "password", "123456").getJSONObject("data");
    }
}
