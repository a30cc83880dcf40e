/*
 * Tests publishing from the publish tab against the test backend and its request log. Static
 * helpers here are shared with other test classes. They cover authenticated GETs with the stored
 * user's token, finding a list row by field, the top fragment, counting a request line in the
 * backend log, writing picture or movie files to external storage, and the steps to open the tab,
 * pick a category and submit. Each publish test writes its files and uploads them through the
 * page. It checks the validation toasts in order, submits, and then finds the new item on the
 * backend by a unique nanoTime text and in a list page.
 */
package com.lorrono.tata;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.fragment.CoverSelectFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.PubPostFragment;
import com.lorrono.tata.fragment.PubSmallVideoFragment;
import com.lorrono.tata.fragment.PubVideoFragment;
import com.lorrono.tata.fragment.SmallVideoListFragment;
import com.lorrono.tata.fragment.WeiboDetialFragment;
import com.lorrono.tata.fragment.WeiboListFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Publishing from the 发布 tab: the publish home, image posts, video posts and short videos. */
public class PublishTest extends AppTest {

    /** A GET to the backend with the stored user's token, as the app sends it. */
    static byte[] get(String url) throws Exception {
        URLConnection c = new URL(url).openConnection();
        // The token header is taken from the stored user info, so the request is made as whichever
        // user the test logged in last.
        c.setRequestProperty("token", AppUtils.get_user_info().getString("Token"));
        try (InputStream in = c.getInputStream()) {
            // The whole body is read into memory, and the stream is closed by try-with-resources.
            return in.readAllBytes();
        }
    }

    /** The first item of a backend list whose field has this value. */
    static JSONObject find(String listUrl, String field, String value) throws Exception {
        // Only the page the URL returns is searched (data.data). The result is null when no row's
        // field equals value, and value must be non-null because equals is called on it.
        JSONArray rows = JSON.parseObject(new String(get(listUrl), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.getJSONObject(i).getString(field))) return rows.getJSONObject(i);
        }
        return null;
    }

    static Fragment top(MainActivity a) {
        // Returns the fragment now held by the activity's main container, which is the page on
        // top.
        return a.getSupportFragmentManager().findFragmentById(R.id.huanhuandaba);
    }

    static int logCount(String line) throws Exception {
        // The log path comes from the backend.log system property, and the whole file is reread on
        // every call.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
        // Pattern.quote makes the line a literal pattern. Limit -1 keeps trailing empty pieces, so
        // the count is pieces minus one even when the line ends the file. For example, "aXbX"
        // split on X gives three pieces, which is two matches.
        return log.split(Pattern.quote(line), -1).length - 1;
    }

    /**
     * An unchecked wrapper, so the count can be polled from a waitFor lambda.
     */
    static int logCountUnchecked(String line) {
        try {
            return logCount(line);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static File file(String folder, String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // The result of mkdirs is not checked; an existing folder is fine.
        dir.mkdirs();
        File f = new File(dir, name);
        // Names ending in .png get a real 8 by 8 PNG. Any other name gets a short MP4 header, and
        // the shadow retriever registers a duration of 30000 ms for its path; the video test later
        // expects 00:30.
        if (name.endsWith(".png")) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else {
            Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        }
        return f;
    }

    /** Starts the app, opens the 发布 tab and taps one of its rows. */
    static MainActivity publishHome(String row) {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = TestHost.start(MainActivity.class, new Intent(app, MainActivity.class));
        QMUITabSegment tabs = a.findViewById(R.id.my_tabs);
        // The tab bar fills in asynchronously, and index 1 is chosen only after all three tabs
        // exist.
        TestHost.waitFor("tabs", () -> tabs.getTabCount() == 3, 10000);
        tabs.selectTab(1);
        TestHost.settle(200);
        // The row is found by its text anywhere in the window.
        TestHost.clickText(a.getWindow().getDecorView(), row);
        return a;
    }

    static void pickCategory(View root, String name) {
        root.findViewById(R.id.textCat).performClick();
        // The category dialog's list may fill in after it opens, so the name is polled for up to 2
        // seconds before the tap.
        TestHost.waitFor(name, () -> TestHost.findText(TestHost.dialog().getWindow().getDecorView(), name) != null, 2000);
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), name);
    }

    static void submitAndConfirm(View root) {
        root.findViewById(R.id.btn_submit).performClick();
        // Success is shown as a dialog holding 发布成功, and 确定 dismisses it.
        TestHost.waitFor("发布成功", () -> TestHost.dialog() != null
                && TestHost.findText(TestHost.dialog().getWindow().getDecorView(), "发布成功") != null, 5000);
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
    }

    static MainActivity open(Class<? extends com.qmuiteam.qmui.arch.QMUIFragment> cls, Bundle args) {
        // Starts a fresh activity from the intent MainActivity.of builds for this fragment class
        // and its arguments.
        return TestHost.start(MainActivity.class, MainActivity.of(RuntimeEnvironment.getApplication(), cls, args));
    }

    @Test
    public void publishHomeOpensThePublishPagesOrTheLoginPage() throws Exception {
        // While logged out, the first row leads to login. After login, the same window's rows open
        // each of the three publish pages.
        MainActivity a = publishHome("发布动态");
        assertTrue(top(a) instanceof LoginFragment);
        a.popBackStack();
        TestHost.login("13800000001");
        View home = a.getWindow().getDecorView();
        TestHost.clickText(home, "发布动态");
        assertTrue(top(a) instanceof PubPostFragment);
        a.popBackStack();
        TestHost.clickText(home, "发布视频");
        assertTrue(top(a) instanceof PubVideoFragment);
        a.popBackStack();
        TestHost.clickText(home, "发布小视频");
        assertTrue(top(a) instanceof PubSmallVideoFragment);
    }

    @Test
    public void imagePostUploadsItsPicturesAndShowsInTheFeed() throws Exception {
        TestHost.login("13800000001");
        File picture = file(Environment.DIRECTORY_PICTURES, "a.png");
        file(Environment.DIRECTORY_PICTURES, "b.png");
        MainActivity a = publishHome("发布动态");
        View root = top(a).getView();
        root.findViewById(R.id.imageAdd).performClick();
        // The add tap is expected to pick up the pictures written above. The counter must read
        // 2/30 once both are uploaded.
        TestHost.waitFor("two uploads", () -> "2/30".equals(TestHost.text(root.findViewById(R.id.textImg))), 20000);

        // This baseline shows that the two refused submits below send no add request.
        int adds = logCount("POST api.example/api/feeds/add");
        root.findViewById(R.id.btn_submit).performClick();
        // Content is checked before category.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        // nanoTime makes the content unique, so find matches this post and not one left by an
        // earlier run.
        String text = "图文 " + System.nanoTime();
        ((EditText) root.findViewById(R.id.content)).setText(text);
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertEquals(adds, logCount("POST api.example/api/feeds/add"));

        pickCategory(root, "摄影");
        submitAndConfirm(root);
        JSONObject post = find("http://api.example/api/feeds/feeds?type=new", "content", text);
        // The category picked must be stored as tid 3, with both pictures attached.
        assertEquals(3, post.getIntValue("tid"));
        assertEquals(2, post.getJSONArray("picurl").size());
        // The bytes served at the first picture URL must equal the file written above.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), get(post.getJSONArray("picurl").getString(0)));

        Bundle args = new Bundle();
        args.putString("type", "new");
        args.putString("api", "feeds/feeds");
        MainActivity l = open(WeiboListFragment.class, args);
        View list = top(l).getView();
        TestHost.waitFor("the post in the feed", () -> TestHost.findText(list, text) != null, 5000);
        TestHost.clickText(list, text);
        // The detail's banner must hold both pictures.
        TestHost.waitFor("its detail", () -> top(l) instanceof WeiboDetialFragment
                && ((Banner) top(l).getView().findViewById(R.id.banner)).getRealCount() == 2, 5000);
    }

    @Test
    public void videoPostTakesACoverFromTheSnapshotsAndShowsAmongVideoPosts() throws Exception {
        TestHost.login("13800000002");
        file(Environment.DIRECTORY_MOVIES, "v.mp4");
        MainActivity a = publishHome("发布视频");
        View root = top(a).getView();
        String text = "视频 " + System.nanoTime();
        ((EditText) root.findViewById(R.id.content)).setText(text);
        pickCategory(root, "美食");
        root.findViewById(R.id.btn_submit).performClick();
        // Without a video, the submit is refused even though content and category are set.
        assertEquals("请上传视频！", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.imageAdd).performClick();
        ViewGroup files = root.findViewById(R.id.post_fileds);
        // The file strip holds two children once the upload is done, and still two after a cover
        // is chosen.
        TestHost.waitFor("the upload", () -> files.getChildCount() == 2, 20000);
        // Tapping the video's image opens the cover picker.
        files.getChildAt(0).findViewById(R.id.img1).performClick();
        TestHost.waitFor("the covers", () -> top(a) instanceof CoverSelectFragment, 5000);
        RecyclerView covers = top(a).getView().findViewById(R.id.recyclerView);
        // Ten snapshots are expected, and waiting for more than one laid-out child means
        // getChildAt(1) exists to click.
        TestHost.waitFor("ten snapshots", () -> covers.getAdapter().getItemCount() == 10 && covers.getChildCount() > 1, 5000);
        covers.getChildAt(1).performClick();
        TestHost.waitFor("back to the post", () -> top(a) instanceof PubVideoFragment, 5000);
        assertEquals(2, files.getChildCount());
        submitAndConfirm(root);

        JSONObject post = find("http://api.example/api/feeds/videos?type=new", "content", text);
        // The cover is stored as the video URL plus a snapshot processing query. The duration
        // reads 00:30 from the 30000 ms registered when the file was written.
        assertEquals(post.getString("VideoURL") + "?x-oss-process=video/snapshot,t_6000,f_jpg,h_378", post.getString("CoverURL"));
        assertEquals("00:30", post.getString("video_time"));
        Bundle args = new Bundle();
        args.putString("type", "new");
        args.putString("api", "feeds/videos");
        MainActivity l = open(WeiboListFragment.class, args);
        TestHost.waitFor("the post among video posts", () -> TestHost.findText(top(l).getView(), text) != null, 5000);
    }

    @Test
    public void shortVideoWithAnUploadedCoverShowsInItsCategory() throws Exception {
        TestHost.login("13800000003");
        file(Environment.DIRECTORY_MOVIES, "s.mp4");
        MainActivity a = publishHome("发布小视频");
        View root = top(a).getView();
        root.findViewById(R.id.imageAdd).performClick();
        ViewGroup files = root.findViewById(R.id.post_fileds);
        TestHost.waitFor("the upload", () -> files.getChildCount() == 2, 20000);
        file(Environment.DIRECTORY_PICTURES, "cover.png");
        // This is the baseline of cover PUT lines in the log; the wait below ends when exactly one
        // more has appeared.
        int puts = logCount("PUT lorrono.oss-cn-hangzhou.aliyuncs.com/smallvideo-fengmian/");
        TestHost.clickText(root, "上传封面");
        TestHost.waitFor("the cover upload", () -> logCountUnchecked("PUT lorrono.oss-cn-hangzhou.aliyuncs.com/smallvideo-fengmian/") == puts + 1, 20000);
        String text = "小视频 " + System.nanoTime();
        ((EditText) root.findViewById(R.id.content)).setText(text);
        root.findViewById(R.id.btn_submit).performClick();
        // Short videos check the category with their own message once content is set.
        assertEquals("请选择视频分类！", ShadowToast.getTextOfLatestToast());
        pickCategory(root, "萌宠");
        submitAndConfirm(root);

        // Short videos are matched on title rather than content, in the list for video_type 4.
        JSONObject video = find("http://api.example/api/video/get_list?video_type=4", "title", text);
        // The cover must be a png under the cover folder on the media host, with a name of word
        // characters only.
        assertTrue(video.getString("CoverURL"), video.getString("CoverURL").matches("http://media\\.example/smallvideo-fengmian/\\w+\\.png"));
        Bundle args = new Bundle();
        args.putString("type", "new");
        args.putString("video_type", "4");
        args.putString("api", "video/get_list");
        MainActivity l = open(SmallVideoListFragment.class, args);
        TestHost.waitFor("the video in its category", () -> TestHost.findText(top(l).getView(), text) != null, 5000);
    }
}
