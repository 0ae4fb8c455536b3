/*
 * Drives the account screens end to end under Robolectric against a test server. Each test starts
 * an activity, types into its fields, clicks, and waits for the expected toast. It then checks the
 * stored preferences, the next started intent, or whether logging in over the API succeeds. The
 * helpers build on one another: registered creates a fresh account through two anonymous calls,
 * logsIn asks oauth/token directly so the result does not depend on the UI, and login drives the
 * login screen. The shared user-info preferences are the common state that login writes, logout
 * clears and the profile screen reads.
 */
package com.torritor.zjch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torritor.newproject.application.MyApplication;
import com.torritor.zjch.activity.ChouRecordActivity;
import com.torritor.zjch.activity.ForgetPwdActivity;
import com.torritor.zjch.activity.LawActivity;
import com.torritor.zjch.activity.LoginActivity;
import com.torritor.zjch.activity.MineActivity;
import com.torritor.zjch.activity.RegisterActivity;
import com.torritor.zjch.activity.ResetPwdActivity;
import com.torritor.zjch.activity.SettingActivity;
import com.torritor.zjch.activity.UserInforActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    /**
     * The text is set directly, so no key events or focus changes are simulated.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits until the toast shows the text. */
    static void press(Activity a, int id, String toast) {
        // The reset comes first so that a toast left over from an earlier click cannot satisfy
        // this wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitForToast(toast);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String pref(String key) {
        // A null default lets a test tell a key that was never written (null) from one cleared to
        // empty ("").
        return MyApplication.getSharedUserInfo().getString(key, null);
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so null means no
        // activity was started since the last check.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Registration needs two calls in order: verifyPhoneNo with validate=true, then register with
     * the code that server.code gives for the phone. The fixed password is the one the login tests
     * use.
     */
    static String registered() throws IOException {
        String phone = newPhone();
        call("anonymous/verifyPhoneNo", "username=" + phone + "&validate=true");
        call("anonymous/register", "username=" + phone + "&password=old123&vCode=" + server.code(phone));
        return phone;
    }

    static boolean logsIn(String phone, String password) throws IOException {
        // A login counts as successful only when the token response contains access_token.
        return call("oauth/token", "grant_type=password&username=" + phone + "&password=" + password)
                .contains("access_token");
    }

    static LoginActivity login(String phone, String password, String toast) {
        // The activity is returned so the caller can wait for it to finish or keep typing into it.
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.et_phone, phone);
        type(l, R.id.et_pwd, password);
        press(l, R.id.tv_login, toast);
        return l;
    }

    @Test
    public void registerAsksCodeCountsDownAndRegisters() throws IOException {
        String phone = newPhone();
        RegisterActivity r = start(RegisterActivity.class);
        type(r, R.id.et_phone, phone);
        press(r, R.id.tv_ver, "验证码已发送");
        // The code button stops being clickable once the countdown starts, and the label then
        // counts down until it reads "59".
        assertFalse(r.findViewById(R.id.tv_ver).isClickable());
        waitFor(() -> text(r, R.id.tv_ver).equals("59"));
        // The register button stays hidden until the agreement checkbox is checked.
        assertEquals(View.GONE, r.findViewById(R.id.tv_register).getVisibility());
        ((CheckBox) r.findViewById(R.id.cb)).setChecked(true);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_register).getVisibility());
        type(r, R.id.et_pwd, "pw1234");
        type(r, R.id.et_ver, server.code(phone));
        press(r, R.id.tv_register, "注册成功");
        waitFor(r::isFinishing);
        // The account is proven to exist, with the typed password, by logging in over the API.
        assertTrue(logsIn(phone, "pw1234"));
    }

    @Test
    public void registerRefusals() throws IOException {
        RegisterActivity r = start(RegisterActivity.class);
        // The number has only ten digits, so it fails the phone check before any code is sent, and
        // the button stays clickable because no countdown started.
        type(r, R.id.et_phone, "2391234567");
        press(r, R.id.tv_ver, "请输入正确的手机号");
        assertTrue(r.findViewById(R.id.tv_ver).isClickable());
        press(r, R.id.tv_register, "请输入正确的手机号");
        // An already registered number is refused at the code step.
        type(r, R.id.et_phone, registered());
        press(r, R.id.tv_ver, "该手机号已注册");
        String phone = newPhone();
        type(r, R.id.et_phone, phone);
        // The checks fire in this order: phone, password, code present, then code value. Each step
        // fills one more field so that the next check is reached.
        press(r, R.id.tv_register, "请输入密码");
        type(r, R.id.et_pwd, "pw1234");
        press(r, R.id.tv_register, "请输入验证码");
        type(r, R.id.et_ver, "xxxxxx");
        press(r, R.id.tv_register, "验证码错误");
        assertFalse(r.isFinishing());
        assertFalse(logsIn(phone, "pw1234"));
        r.findViewById(R.id.tv_law).performClick();
        assertEquals(LawActivity.class.getName(), started(r));
    }

    @Test
    public void phoneLoginStoresTokenAndProfileAndOpensProfileFirst() throws IOException {
        String phone = registered();
        LoginActivity l = login(phone, "old123", "登录成功");
        waitFor(l::isFinishing);
        // The first login must store a non-empty token, the phone as username and an empty
        // realname, and must open the profile screen.
        assertTrue(pref("token").length() > 0);
        assertEquals(phone, pref("username"));
        assertEquals("", pref("realname"));
        assertEquals(UserInforActivity.class.getName(), started(l));
    }

    @Test
    public void phoneLoginRefusalsAndLaterLogin() throws IOException {
        String phone = registered();
        login("1234", "x", "请输入正确的手机号");
        LoginActivity l = login(phone, "", "请输入密码");
        type(l, R.id.et_pwd, "wrong");
        press(l, R.id.tv_login, "用户名或密码错误");
        // A refused login leaves the token key unwritten.
        assertNull(pref("token"));
        assertFalse(l.isFinishing());
        l = login(phone, "old123", "登录成功");
        waitFor(l::isFinishing);
        assertEquals(UserInforActivity.class.getName(), started(l));
        l = login(phone, "old123", "登录成功");
        waitFor(l::isFinishing);
        // A second login of the same account starts no activity, so the profile screen opens only
        // after the account's first login.
        assertNull(started(l));
    }

    @Test
    public void qqAndWechatLoginsEndLoggedIn() {
        String id = "a" + System.nanoTime();
        // The QQ and WeChat usernames are built from ANDROID_ID, so a fresh id per run keeps the
        // accounts distinct. For example, id "a42" gives the QQ username "qq_a42".
        Settings.Secure.putString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        // The view ids are stored as strings in this String array and parsed back when pressed.
        String[][] ways = {{"" + R.id.iv_qq, "qq_", "QQ用户"}, {"" + R.id.iv_wechat, "weixin_", "微信用户"}};
        for (String[] w : ways) {
            LoginActivity l = start(LoginActivity.class);
            press(l, Integer.parseInt(w[0]), "登录成功");
            waitFor(l::isFinishing);
            assertTrue(pref("token").length() > 0);
            assertEquals(w[1] + id, pref("username"));
            assertEquals(w[2], pref("realname"));
            assertEquals(UserInforActivity.class.getName(), started(l));
        }
    }

    @Test
    public void myProfileShowsWhatLoginStored() {
        Settings.Secure.putString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID,
                "p" + System.nanoTime());
        LoginActivity l = start(LoginActivity.class);
        press(l, R.id.iv_wechat, "登录成功");
        waitFor(l::isFinishing);
        MineActivity m = start(MineActivity.class);
        // With a user logged in, tapping rl_user must open UserInforActivity. The test then starts
        // it with that same intent.
        m.findViewById(R.id.rl_user).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(UserInforActivity.class.getName(), i.getComponent().getClassName());
        UserInforActivity u = start(UserInforActivity.class, i);
        assertEquals("微信用户", text(u, R.id.tv_realname));
        // The WeChat login stores "男" as sex, and the profile screen must show it unchanged.
        assertEquals("男", text(u, R.id.tv_sex));
        assertEquals(pref("username"), text(u, R.id.tv_phone));
    }

    @Test
    public void forgottenPasswordIsReset() throws IOException {
        String phone = registered();
        ForgetPwdActivity f = start(ForgetPwdActivity.class);
        type(f, R.id.et_phone, phone);
        press(f, R.id.tv_ver, "验证码已发送");
        type(f, R.id.et_pwd, "new456");
        type(f, R.id.et_ver, server.code(phone));
        press(f, R.id.tv_register, "修改密码成功");
        waitFor(f::isFinishing);
        // Only the new password works after the reset.
        assertTrue(logsIn(phone, "new456"));
        assertFalse(logsIn(phone, "old123"));
    }

    @Test
    public void forgottenPasswordRefusals() throws IOException {
        ForgetPwdActivity f = start(ForgetPwdActivity.class);
        type(f, R.id.et_phone, "139");
        press(f, R.id.tv_ver, "请输入正确的手机号");
        type(f, R.id.et_phone, newPhone());
        // An unregistered number is refused at the code step, the reverse of the registration
        // check.
        press(f, R.id.tv_ver, "该手机号未注册");
        String phone = registered();
        type(f, R.id.et_phone, phone);
        press(f, R.id.tv_register, "请输入密码");
        type(f, R.id.et_pwd, "new456");
        press(f, R.id.tv_register, "请输入验证码");
        type(f, R.id.et_ver, "000000x");
        press(f, R.id.tv_register, "验证码错误");
        // The failed attempts leave the original password working.
        assertTrue(logsIn(phone, "old123"));
    }

    @Test
    public void changePassword() throws Exception {
        String phone = loggedIn();
        ResetPwdActivity r = start(ResetPwdActivity.class);
        // On ResetPwdActivity the ids are reused differently: et_phone holds the old password,
        // et_ver the new one and et_pwd its repeat. The refusal messages in changePasswordRefusals
        // show this mapping.
        type(r, R.id.et_phone, "secret1");
        type(r, R.id.et_ver, "new789");
        type(r, R.id.et_pwd, "new789");
        press(r, R.id.tv_register, "修改密码成功");
        waitFor(r::isFinishing);
        assertTrue(logsIn(phone, "new789"));
        assertFalse(logsIn(phone, "secret1"));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        String phone = loggedIn();
        ResetPwdActivity r = start(ResetPwdActivity.class);
        // The checks fire in this order: old password empty, new password empty, repeat mismatch,
        // then a wrong old password reported by the server.
        press(r, R.id.tv_register, "请输入原密码");
        type(r, R.id.et_phone, "wrong1");
        press(r, R.id.tv_register, "请输入新密码");
        type(r, R.id.et_ver, "new789");
        type(r, R.id.et_pwd, "new788");
        press(r, R.id.tv_register, "两次密码输入不一致");
        type(r, R.id.et_pwd, "new789");
        press(r, R.id.tv_register, "原密码错误");
        assertFalse(r.isFinishing());
        // After the refusals the account still logs in with its first password.
        assertTrue(logsIn(phone, "secret1"));
    }

    @Test
    public void logoutClearsAccount() throws IOException {
        waitFor(login(registered(), "old123", "登录成功")::isFinishing);
        SettingActivity s = start(SettingActivity.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_pwd).getVisibility());
        press(s, R.id.tv_commit, "已登出");
        assertTrue(s.isFinishing());
        // Every key must read "" rather than null, so logout writes empty strings instead of
        // removing the keys. The key is passed as the assertion message so a failure names it.
        for (String key : new String[] {"token", "realname", "city", "avatarUrl", "sex", "birthday", "email", "username"}) {
            assertEquals(key, "", pref(key));
        }
        s = start(SettingActivity.class);
        // Logged out, the settings screen hides the logout button and the password row as
        // INVISIBLE, so they still take up space.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_commit).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.rl_pwd).getVisibility());
        MineActivity m = start(MineActivity.class);
        assertEquals("请登录", text(m, R.id.tv_buy));
        m.findViewById(R.id.rl_user).performClick();
        // With no login, MineActivity shows "请登录" and sends the rl_user tap to the login screen.
        assertEquals(LoginActivity.class.getName(), started(m));
    }

    @Test
    public void expiredTokenSendsToLogin() throws Exception {
        // loggedIn returns the phone, which server.expire takes. The next screen that needs the
        // token should then show the expiry toast.
        server.expire(loggedIn());
        ChouRecordActivity c = start(ChouRecordActivity.class);
        waitForToast("您的身份已过期，请重新登录");
        // The started intent is polled inside waitFor because the redirect to login can come after
        // the toast.
        waitFor(() -> LoginActivity.class.getName().equals(started(c)));
    }
}
