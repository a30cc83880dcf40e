/*
 * Tests editing the account and the settings screen against the test servers. account() stores a
 * user JSON in the "userinfo" preference and goes from the member tab to UserInfoFragment. info()
 * reads the user back from the server, and edit() drives a row's text dialog. findEdit() and
 * findWeb() search a view tree depth first for the first EditText or WebView. The tests check each
 * edit both on the server and in the stored user info and screens. They also cover clearing the
 * cache, logging out and deleting the account, and the settings rows for agreements, cache size
 * and version.
 */
package com.lorrono.tata;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.common.utils.PreferenceUtils;
import com.lorrono.tata.fragment.QDWebExplorerFragment;
import com.lorrono.tata.fragment.SetPasswordFragment;
import com.lorrono.tata.fragment.SettingFragment;
import com.lorrono.tata.fragment.UserInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static com.lorrono.tata.AccountTest.confirm;
import static com.lorrono.tata.AccountTest.memberTab;
import static com.lorrono.tata.AccountTest.open;
import static com.lorrono.tata.AccountTest.toast;
import static com.lorrono.tata.AccountTest.top;
import static com.lorrono.tata.ProfileTest.back;
import static com.lorrono.tata.ProfileTest.member;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my account (UserInfoFragment) and the settings of a logged-out user (SettingFragment). */
public class SettingsTest extends AppTest {

    /**
     * These bytes are written to the public pictures directory for the avatar pick. They are later
     * compared with what the avatar URL serves.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);

    static MainActivity account(JSONObject me) {
        // The user info has to be stored before the member tab is shown, so the tab starts logged
        // in as this user.
        PreferenceUtils.setString("userinfo", me.toJSONString());
        MainActivity a = memberTab();
        member(a).findViewById(R.id.topbar_right_change_button).performClick();
        open(a, UserInfoFragment.class);
        return a;
    }

    static JSONObject info(JSONObject me) throws Exception {
        // The user is looked up by its uid, and only the response's data object is returned.
        return TestHost.post("http://app-server.example/api/users/info?id=" + me.getString("uid"), "").getJSONObject("data");
    }

    /** Taps the row, types the text into its dialog and taps 确定. */
    static void edit(View screen, String row, String text) {
        TestHost.clickText(screen, row);
        View d = TestHost.dialog().getWindow().getDecorView();
        // This waits up to 10 seconds for 确定, so the dialog is laid out before its input is
        // searched.
        TestHost.waitFor("the edit dialog", () -> TestHost.texts(d).contains("确定"), 10000);
        EditText input = findEdit(d);
        input.setText(text);
        TestHost.clickText(d, "确定");
    }

    static EditText findEdit(View v) {
        // Children are searched in order, depth first, so the first EditText found wins. It
        // returns null when there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void editAvatarNameAndIntro() throws Exception {
        JSONObject me = TestHost.newUser();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs makes sure the directory exists before the file is written into it.
        pictures.mkdirs();
        Files.write(new File(pictures, "me.png").toPath(), PNG);
        MainActivity a = account(me);
        View v = top(a).getView();
        assertTrue(TestHost.texts(v).contains(me.getString("phone")));

        TestHost.clickText(v, "头像");
        toast("修改成功");
        String avatar = AppUtils.get_user_info().getString("avatar");
        // The stored avatar URL needs the media avatar path prefix and a .png suffix, and must
        // equal the server's value.
        assertTrue(avatar, avatar.startsWith("http://media.example/avatar/") && avatar.endsWith(".png"));
        assertEquals(avatar, info(me).getString("avatar"));
        okhttp3.Response got = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(avatar).build()).execute();
        // The uploaded file is downloaded again and must match the bytes written earlier.
        assertArrayEquals(PNG, got.body().bytes());

        edit(v, "昵称", "新昵称" + me.getString("uid"));
        toast("修改成功");
        assertEquals("新昵称" + me.getString("uid"), info(me).getString("username"));
        assertTrue(TestHost.texts(v).contains("新昵称" + me.getString("uid")));
        // The new name must also show on the member tab, not only on the edit screen.
        assertTrue(TestHost.texts(member(a)).contains("新昵称" + me.getString("uid")));

        edit(v, "简介", "爱好摄影");
        toast("修改成功");
        assertEquals("爱好摄影", info(me).getString("introduce"));
        assertTrue(TestHost.texts(member(a)).contains("简介：爱好摄影"));

        // A name of only a space is rejected, and the stored name keeps its previous value.
        edit(v, "昵称", " ");
        toast("昵称不能为空");
        assertEquals("新昵称" + me.getString("uid"), AppUtils.get_user_info().getString("username"));

        TestHost.clickText(v, "修改密码");
        open(a, SetPasswordFragment.class);
    }

    @Test
    public void clearCacheLogOutAndDeleteTheAccount() throws Exception {
        JSONObject me = TestHost.newUser();
        Context app = RuntimeEnvironment.getApplication();
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 4096-byte file and the weibo_unlike preference are set so both can be checked after
        // clearing.
        Files.write(junk.toPath(), new byte[4096]);
        PreferenceUtils.setString("weibo_unlike", "[1]");
        MainActivity a = account(me);
        TestHost.clickText(top(a).getView(), "清理缓存");
        toast("清除完成");
        assertFalse(junk.exists());
        assertEquals("", PreferenceUtils.getString("weibo_unlike", ""));
        // Clearing the cache keeps the login: the token is unchanged and the size row reads 0MB.
        assertEquals(me.getString("Token"), AppUtils.get_user_info().getString("Token"));
        assertTrue(TestHost.texts(top(a).getView()).contains("0MB"));

        TestHost.clickText(top(a).getView(), "退出登录");
        confirm("是否注销用户登录状态？");
        // Logging out empties the stored token, and the member tab then offers 点击登录.
        assertEquals("", AppUtils.get_user_info().getString("Token"));
        TestHost.waitFor("我的 logged out", () -> TestHost.texts(member(a)).contains("点击登录"), 10000);

        // The same user is stored again so a fresh activity is logged in before deleting the
        // account.
        MainActivity b = account(me);
        TestHost.clickText(top(b).getView(), "注销账号");
        confirm("是否注销用户？");
        TestHost.waitFor("the account gone", () -> AppUtils.get_user_info().getString("Token").isEmpty(), 10000);
        // After deletion, logging in with that phone gets the server's 用户不存在 message.
        assertEquals("用户不存在", TestHost.post("https://www.portal.example/api/login/login", "",
                "phone", me.getString("phone"), "password", "123456").getString("msg"));
        TestHost.waitFor("我的 logged out", () -> TestHost.texts(member(b)).contains("点击登录"), 10000);
    }

    @Test
    public void settingsAgreementsCacheAndVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 5 × 1024 × 1024 byte file makes the size row show 5 with one decimal digit, matched by
        // the regex.
        Files.write(junk.toPath(), new byte[5 * 1024 * 1024]);
        MainActivity a = memberTab();
        member(a).findViewById(R.id.topbar_right_change_button).performClick();
        View v = open(a, SettingFragment.class);
        assertTrue(TestHost.texts(v).toString(), TestHost.texts(v).stream().anyMatch(t -> t.matches("5\\.\\dMB")));

        TestHost.clickText(v, "服务协议");
        View page = open(a, QDWebExplorerFragment.class);
        // Each agreement row opens QDWebExplorerFragment, and the URL its WebView loaded is read
        // through the Robolectric shadow.
        assertEquals("http://docs.example/privacy-b.html", shadowOf(findWeb(page)).getLastLoadedUrl());
        back(a);
        TestHost.clickText(v, "隐私条款");
        assertEquals("http://docs.example/privacy.html", shadowOf(findWeb(open(a, QDWebExplorerFragment.class))).getLastLoadedUrl());
        back(a);

        TestHost.clickText(v, "清除缓存");
        toast("清除完成");
        assertTrue(TestHost.texts(v).contains("0MB"));
        assertFalse(junk.exists());

        TestHost.clickText(v, "应用版本");
        assertTrue(TestHost.texts(TestHost.dialog().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("当前版本", "1.0")));
        // This test never logs in, so the stored user info has no uid.
        assertNull(AppUtils.get_user_info().getString("uid"));
    }

    /**
     * The same depth-first search as findEdit, returning the first WebView in child order, or
     * null.
     */
    static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
