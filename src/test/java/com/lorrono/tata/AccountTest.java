/*
 * Drives the account screens end to end through MainActivity under Robolectric. TestHost starts
 * activities, waits on conditions, finds views by their text, makes fresh phone numbers, reads the
 * code sent to a phone, and posts to the API directly. Each test reaches a screen through the UI,
 * types into fields by id and clicks by visible text. It then checks the toast or dialog that
 * follows, the user stored by AppUtils, and what the screens show. The static helpers hold the
 * shared order: start on 我的 after the first dialog appears, open a screen, then wait for toasts
 * and confirm dialogs.
 */
package com.lorrono.tata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.lorrono.tata.common.utils.AppUtils;
import com.lorrono.tata.fragment.LoginBlindFragment;
import com.lorrono.tata.fragment.LoginFragment;
import com.lorrono.tata.fragment.RegisterFragment;
import com.lorrono.tata.fragment.SetPasswordFragment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts: register, log in (password, WeChat, QQ), reset the password, bind a phone. */
public class AccountTest extends AppTest {

    /** The app from its main screen (the fee check's dialog shown), on the 我的 tab. */
    static MainActivity memberTab() {
        // The test waits up to 10 seconds for any dialog, which the label calls the fee check. It
        // does not dismiss that dialog; the dialog only shows that the main screen has started.
        MainActivity a = TestHost.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        TestHost.waitFor("the fee check", () -> TestHost.dialog() != null, 10000);
        ((QMUITabSegment) a.findViewById(R.id.my_tabs)).selectTab(2);
        TestHost.waitFor("我的", () -> TestHost.findText(a.getWindow().getDecorView(), "消费记录") != null, 10000);
        return a;
    }

    static Fragment top(MainActivity a) {
        // The screen on top is whatever fragment sits in the huanhuandaba container, or null when
        // none does.
        return a.getSupportFragmentManager().findFragmentById(R.id.huanhuandaba);
    }

    static View open(MainActivity a, Class<?> screen) {
        // The wait needs both the right class and a created view, since a fragment can be on top
        // before its view exists.
        TestHost.waitFor(screen.getSimpleName(), () -> screen.isInstance(top(a)) && top(a).getView() != null, 10000);
        return top(a).getView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Waits for a toast showing the text (one shown since the last call). */
    static void toast(String text) {
        TestHost.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The reset stops the next toast() from matching a toast already seen. For example, the
        // two 请填写正确的手机号码 toasts in a row each need a new toast.
        ShadowToast.reset();
    }

    /** Waits for the dialog showing the message and taps its 确定. */
    static void confirm(String message) {
        // TestHost.dialog() is read again after the wait, so the 确定 tapped below belongs to the
        // dialog whose texts contained the message.
        TestHost.waitFor("dialog " + message, () -> TestHost.dialog() != null
                && TestHost.texts(TestHost.dialog().getWindow().getDecorView()).contains(message), 10000);
        TestHost.clickText(TestHost.dialog().getWindow().getDecorView(), "确定");
    }

    /** From 我的 (logged out) to the login screen. */
    static View login(MainActivity a) {
        // 点击登录 is looked up on the 我的 page, so this helper expects no user to be logged in.
        TestHost.clickText(a.getWindow().getDecorView(), "点击登录");
        return open(a, LoginFragment.class);
    }

    @Test
    public void registerLogsTheNewUserIn() throws Exception {
        MainActivity a = memberTab();
        TestHost.clickText(login(a), "注册账号");
        View reg = open(a, RegisterFragment.class);
        // A fresh phone keeps reruns from reaching a number that is already registered.
        String phone = TestHost.freshPhone();
        type(reg, R.id.mobile, phone);
        reg.findViewById(R.id.get_smscode).performClick();
        // The code is requested first; smsCode then reads the code sent to this phone.
        toast("验证码已发送");
        type(reg, R.id.code, TestHost.smsCode(phone));
        // The password is derived from the phone so the login API call at the end can check it.
        type(reg, R.id.edit_code, "pw-" + phone);
        ((CheckBox) reg.findViewById(R.id.cb_checkbox)).setChecked(true);
        TestHost.clickText(reg, "注册");
        confirm("注册成功");
        // Back on 我的 means the container is empty or its fragment has been detached.
        TestHost.waitFor("back on 我的", () -> top(a) == null || !top(a).isAdded(), 10000);
        JSONObject me = AppUtils.get_user_info();
        assertEquals(phone, me.getString("phone"));
        // The shown name is 用户 plus the phone from index 7, so 13812345678 shows 用户5678.
        assertTrue(TestHost.texts(a.getWindow().getDecorView()).contains("用户" + phone.substring(7)));
        // The test posts straight to the login endpoint with the new password and expects code 200
        // in the response.
        assertEquals(200, TestHost.post("https://www.portal.example/api/login/login", "",
                "phone", phone, "password", "pw-" + phone).getIntValue("code"));
    }

    @Test
    public void registerRefusesWhatIsMissing() throws Exception {
        MainActivity a = memberTab();
        TestHost.clickText(login(a), "注册账号");
        View reg = open(a, RegisterFragment.class);
        // Ten digits, so the phone check rejects it once the agreement is ticked.
        type(reg, R.id.mobile, "1380000000");
        type(reg, R.id.code, "123456");
        type(reg, R.id.edit_code, "secret");
        // The checkbox is still unticked, so the agreement toast comes before the ten-digit phone
        // is rejected.
        TestHost.clickText(reg, "注册");
        toast("请阅读并同意《服务协议》和《隐私条款》");
        ((CheckBox) reg.findViewById(R.id.cb_checkbox)).setChecked(true);
        TestHost.clickText(reg, "注册");
        toast("请填写正确的手机号码");
        // The code button applies the same phone check as 注册.
        reg.findViewById(R.id.get_smscode).performClick();
        toast("请填写正确的手机号码");
        String phone = TestHost.freshPhone();
        type(reg, R.id.mobile, phone);
        type(reg, R.id.code, "");
        TestHost.clickText(reg, "注册");
        toast("验证码不能为空》");
        type(reg, R.id.code, "000000");
        TestHost.clickText(reg, "注册");
        // 000000 is rejected as a wrong code for this fresh phone.
        toast("验证码错误或已过期");
        // No Token is stored after any of these refusals.
        assertEquals("", AppUtils.get_user_info().getString("Token"));
    }

    @Test
    public void loginWithPasswordUpdatesTheOpenScreens() throws Exception {
        MainActivity a = memberTab();
        View login = login(a);
        // An existing account that the assertions below expect as uid 2, named 小红.
        type(login, R.id.mobile, "13800000002");
        type(login, R.id.edit_code, "wrong");
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        TestHost.clickText(login, "登录");
        toast("密码错误");
        type(login, R.id.edit_code, "123456");
        TestHost.clickText(login, "登录");
        // The header shows the new name before the success dialog is confirmed, so the 我的 screen
        // already open updates on login.
        TestHost.waitFor("the header", () -> TestHost.findText(a.getWindow().getDecorView(), "小红") != null, 10000);
        confirm("登录成功");
        TestHost.waitFor("back on 我的", () -> top(a) == null || !top(a).isAdded(), 10000);
        assertEquals(2, (int) AppUtils.get_user_info().getInteger("uid"));
        assertNotNull(TestHost.findText(a.getWindow().getDecorView(), "简介：吃货一枚"));
    }

    @Test
    public void loginRefusalsAndWithTheSmsCode() throws Exception {
        MainActivity a = memberTab();
        View login = login(a);
        String phone = TestHost.freshPhone();
        type(login, R.id.mobile, phone);
        // WeChat login is refused as well while the agreement is unticked.
        login.findViewById(R.id.login_wechat).performClick();
        toast("请阅读并同意《服务协议》和《隐私条款》");
        TestHost.clickText(login, "登录");
        toast("请阅读并同意《服务协议》和《隐私条款》");
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        TestHost.clickText(login, "登录");
        // With the password field empty, the empty-password check comes before the unknown phone
        // is looked up.
        toast("密码不能为空》");
        type(login, R.id.edit_code, "123456");
        TestHost.clickText(login, "登录");
        toast("用户不存在");
        assertEquals("", AppUtils.get_user_info().getString("Token"));
        ShadowToast.reset();
        type(login, R.id.mobile, "19900000004");
        TestHost.clickText(login, "登录");
        toast("用户不存在");
        type(login, R.id.mobile, "13800000004");
        login.findViewById(R.id.get_smscode).performClick();
        toast("验证码已发送");
        // The SMS code goes into the same edit_code field as a password would, and the login
        // accepts it, storing uid 4.
        type(login, R.id.edit_code, TestHost.smsCode("13800000004"));
        TestHost.clickText(login, "登录");
        confirm("登录成功");
        assertEquals(4, (int) AppUtils.get_user_info().getInteger("uid"));
    }

    @Test
    public void weChatAndQqLogIn() throws Exception {
        MainActivity a = memberTab();
        View login = login(a);
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        login.findViewById(R.id.login_wechat).performClick();
        confirm("登录成功");
        TestHost.waitFor("back on 我的", () -> top(a) == null || !top(a).isAdded(), 10000);
        assertEquals("微信测试用户", AppUtils.get_user_info().getString("username"));
        assertNotNull(TestHost.findText(a.getWindow().getDecorView(), "微信测试用户"));

        // Clearing the stored user and starting a new MainActivity brings back the logged-out 我的
        // page for the QQ run.
        AppUtils.clear_userinfo();
        MainActivity b = memberTab();
        login = login(b);
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        login.findViewById(R.id.login_qq).performClick();
        confirm("登录成功");
        assertEquals("QQ测试用户", AppUtils.get_user_info().getString("username"));
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() throws Exception {
        JSONObject user = TestHost.newUser();
        String phone = user.getString("phone");
        MainActivity a = memberTab();
        TestHost.clickText(login(a), "忘记密码");
        View set = open(a, SetPasswordFragment.class);
        type(set, R.id.mobile, phone);
        type(set, R.id.edit_code, "new-" + phone);
        TestHost.clickText(set, "确定");
        // With the code field empty, the reset is refused before any code has been requested.
        toast("验证码不能为空");
        set.findViewById(R.id.get_smscode).performClick();
        toast("验证码已发送");
        type(set, R.id.code, "000000");
        TestHost.clickText(set, "确定");
        toast("验证码错误或已过期");
        type(set, R.id.code, TestHost.smsCode(phone));
        TestHost.clickText(set, "确定");
        confirm("密码设置成功");
        // After a successful reset the login screen is on top.
        View login = open(a, LoginFragment.class);
        type(login, R.id.mobile, phone);
        // The reset turns 123456 into a wrong password, as the next toast shows.
        type(login, R.id.edit_code, "123456");
        ((CheckBox) login.findViewById(R.id.cb_checkbox)).setChecked(true);
        TestHost.clickText(login, "登录");
        toast("密码错误");
        type(login, R.id.edit_code, "new-" + phone);
        TestHost.clickText(login, "登录");
        confirm("登录成功");
        // A matching uid shows that the new password logged in the same user who reset it.
        assertEquals(user.getInteger("uid"), AppUtils.get_user_info().getInteger("uid"));
    }

    /**
     * Starts MainActivity directly on LoginBlindFragment with the arguments it reads: authtype and
     * the profile as a JSON string. The nickname ends with openid's last four characters, so
     * openid 13812345678 gives 绑定5678.
     */
    static MainActivity bind(String authtype, String openid) {
        JSONObject data = new JSONObject();
        data.put("openid", openid);
        data.put("unionid", "u-" + openid);
        data.put("nickname", "绑定" + openid.substring(openid.length() - 4));
        Bundle args = new Bundle();
        args.putString("authtype", authtype);
        args.putString("data", data.toJSONString());
        return TestHost.start(MainActivity.class, MainActivity.of(RuntimeEnvironment.getApplication(), LoginBlindFragment.class, args));
    }

    @Test
    public void bindPhoneWithCodeOrSkip() throws Exception {
        String openid = TestHost.freshPhone();
        MainActivity a = bind("Wechat", openid);
        // The same dialog appears even though the activity opens on another fragment.
        TestHost.waitFor("the fee check", () -> TestHost.dialog() != null, 10000);
        View blind = open(a, LoginBlindFragment.class);
        String phone = TestHost.freshPhone();
        type(blind, R.id.mobile, phone);
        blind.findViewById(R.id.get_smscode).performClick();
        toast("验证码已发送");
        type(blind, R.id.edit_code, "000000");
        TestHost.clickText(blind, "绑定");
        toast("验证码错误或已过期");
        type(blind, R.id.edit_code, TestHost.smsCode(phone));
        TestHost.clickText(blind, "绑定");
        confirm("登录成功");
        JSONObject me = AppUtils.get_user_info();
        assertEquals(phone, me.getString("phone"));
        // openid is a fresh 11-digit phone, so substring(7) gives the same last four characters
        // that bind put into the nickname.
        assertEquals("绑定" + openid.substring(7), me.getString("username"));

        String other = TestHost.freshPhone();
        // 跳过 logs the QQ user in without binding a phone.
        TestHost.clickText(open(bind("QQ", other), LoginBlindFragment.class), "跳过");
        confirm("登录成功");
        me = AppUtils.get_user_info();
        assertEquals("", me.getString("phone"));
        assertEquals("绑定" + other.substring(7), me.getString("username"));
        // Skipping stores an empty phone, and no code was ever sent to the number used as the QQ
        // openid.
        assertNull(TestHost.smsCode(other));
    }
}
