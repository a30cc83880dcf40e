package com.lorrono.tata;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.MemberFragment;
import com.lorrono.tata.fragment.QDWebExplorerFragment;
import com.lorrono.tata.fragment.SettingFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: each screen loads the right page (under Robolectric a WebView runs no page). */
public class WebPagesTest extends AppTest {

    /**
     * Searches depth-first in child order. It returns the view itself if it is a WebView,
     * otherwise the first WebView found among its descendants, or null when the tree holds none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** The title of the first top bar in the view (its title view is no TextView). */
    static String title(View v) {
        // Returns the first bar met depth-first. A null result means the tree has no
        // QMUITopBarLayout, which the tests use to show that a fragment brings no bar of its own.
        if (v instanceof QMUITopBarLayout) return String.valueOf(((QMUITopBarLayout) v).getTitleView().getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = title(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The activity's window must contain a WebView. The result is the last URL that WebView was
     * asked to load, as recorded by Robolectric's shadow.
     */
    static String loadedUrl(Activity a) {
        return shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Returns the fragment now shown in the huanhuandaba container, which changes as screens are
     * pushed or popped.
     */
    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.huanhuandaba);
    }

    /** Follows the activity that the click started and checks the asset page it loads. */
    private static void assertOpensAsset(Activity from, String page) throws Exception {
        Activity web = TestHost.follow(from);
        assertTrue(web instanceof WebPageModule);
        assertEquals("file:///android_asset/widget/" + page, loadedUrl(web));
        // Opening the same asset and reading one byte proves the file exists and is not empty,
        // which the URL check alone cannot show.
        try (InputStream in = web.getAssets().open("widget/" + page)) {
            assertTrue(page, in.read() != -1);
        }
    }

    @Test
    public void commonHeaderActivityShowsItsUrlUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonHeaderActivity.class);
        intent.putExtra("url", "http://docs.example/privacy.html");
        intent.putExtra("title", "隐私条款");
        CommonHeaderActivity a = TestHost.start(CommonHeaderActivity.class, intent);
        TestHost.settle(300);
        assertEquals("隐私条款", title(a.getWindow().getDecorView()));
        assertEquals("http://docs.example/privacy.html", loadedUrl(a));
        // The activity's first fragment must be the web explorer that holds the WebView.
        Fragment page = a.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof QDWebExplorerFragment);
        // Searches only the fragment's own view, so null shows the title found above belongs to
        // the activity's bar and not to a second bar inside the page.
        assertNull("one top bar: the page brings none", title(page.getView()));
    }

    @Test
    public void linkInAPostOpensByWebViewAndReportOpensItsPage() throws Exception {
        // a post of user 1 with a link in its text
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api/feeds/add").openConnection();
        // Creates a post over HTTP first, as user 1 via the token header, so the detail screen has
        // a real post whose text holds a link.
        c.setDoOutput(true);
        c.setRequestProperty("token", "seed-token-1");
        try (OutputStream out = c.getOutputStream()) {
            // The form body is tid=1 plus the URL-encoded content, whose middle word is the link
            // clicked later.
            out.write(("tid=1&content=" + URLEncoder.encode("看看 http://news.example/a.html 这篇", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int id;
        try (InputStream in = c.getInputStream()) {
            id = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getIntValue("id");
        }
        Bundle args = new Bundle();
        // The screen gets only the id, inside a minimal post JSON and as post_id, so the test
        // waits below for the content to appear.
        args.putString("post", "{\"id\":" + id + "}");
        args.putInt("post_id", id);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = TestHost.start(MainActivity.class, MainActivity.of(app, WeiboDetialFragment.class, args));
        View root = top(a).getView();
        TextView content = root.findViewById(R.id.post_title2);
        // Polls until the shown content contains the link, giving up at the 10000 limit.
        TestHost.waitFor("the post", () -> content.getText().toString().contains("http://news.example/a.html"), 10000);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Calls the first clickable span's handler directly with the content view, in place of a
        // tap on the link.
        links[0].onClick(content);
        Activity web = TestHost.follow(a);
        assertTrue(web instanceof ByWebViewActivity);
        assertEquals("http://news.example/a.html", loadedUrl(web));
        assertEquals("链接详情", title(web.getWindow().getDecorView()));

        // The report button on the same detail view must open the report asset page, followed from
        // the same MainActivity.
        root.findViewById(R.id.textJubao).performClick();
        assertOpensAsset(a, "report.html");
    }

    @Test
    public void memberPagesOpenInviteAndRealNameForAUserOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first pass runs logged out: the invite row must replace the member page with the
        // login page instead of opening a web page.
        MainActivity out = TestHost.start(MainActivity.class, MainActivity.of(app, MemberFragment.class));
        top(out).getView().findViewById(R.id.invitediv).performClick();
        TestHost.settle(300);
        assertTrue("logged out: the login page", top(out) instanceof LoginFragment);

        // After login a fresh MainActivity is started. On it, the invite row and then the
        // real-name button must each open their own asset page.
        TestHost.login("13800000001");
        MainActivity a = TestHost.start(MainActivity.class, MainActivity.of(app, MemberFragment.class));
        View root = top(a).getView();
        root.findViewById(R.id.invitediv).performClick();
        assertOpensAsset(a, "invite.html");
        root.findViewById(R.id.btn_shiming).performClick();
        assertOpensAsset(a, "renzhen.html");
    }

    @Test
    public void settingAgreementsOpenInTheWebExplorer() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = TestHost.start(MainActivity.class, MainActivity.of(app, SettingFragment.class));
        String[][] rows = {{"服务协议", "http://docs.example/privacy-b.html"}, {"隐私条款", "http://docs.example/privacy.html"}};
        for (String[] row : rows) {
            TestHost.clickText(top(a).getView(), row[0]);
            TestHost.settle(100);
            Fragment page = top(a);
            assertTrue(page instanceof QDWebExplorerFragment);
            assertEquals(row[0], title(page.getView()));
            assertEquals(row[1], shadowOf(webView(page.getView())).getLastLoadedUrl());
            // Popping back returns the container to the settings page, so the next row's label is
            // searched for in the settings view rather than in the web page.
            a.getSupportFragmentManager().popBackStackImmediate();
            TestHost.settle(100);
        }
    }
}
