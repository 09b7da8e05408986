/*
 * Drives the start and account screens in Robolectric against a stub server, the way a user would:
 * typing into fields, tapping views, then checking the latest toast, the next started activity,
 * finishing state and saved preferences. Answers from the stub arrive off the main thread, so
 * results that depend on the server are waited for with Await.until, while toasts from checks made
 * before any request are read right after the tap.
 */
package com.evmelin.wclm1041.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelin.wclm1041.Await;
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.MyLauncherActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.*;
import com.evmelin.wclm1041.stub.Device;
import com.evmelin.wclm1041.stub.StubServer;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and account jobs run as a user runs them: welcome, splash, log in, register, forgot/change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * P is registered in every test that adds an account for it; Q is unregistered except in
     * register, where it is the already-registered number.
     */
    static final String P = "13800000001", Q = "13900000002";
    StubServer s;

    /**
     * Accounts and issued codes are cleared and the device prepared again before each test, so no
     * state carries over between tests.
     */
    @Before
    public void up() {
        s = StubServer.start();
        s.reset();
        Device.install();
    }

    static <T extends Activity> T go(Class<T> c) {
        return Robolectric.setupActivity(c);
    }

    static void type(Activity a, int id, String t) {
        ((EditText) a.findViewById(id)).setText(t);
    }

    /**
     * Returns the latest toast right after the click and a looper drain, so it sees only toasts
     * raised synchronously by input checks; server answers need toast(). If the tap raised no
     * toast, an older one from the same test is returned.
     */
    static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the latest toast equals the text, failing when Await's ten seconds run out.
     */
    static void toast(final String t) throws Exception {
        Await.until(t, () -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each call takes one activity off the started queue, so calls must follow the order the
     * screen opened them.
     */
    static void opened(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    static String pref(String k) {
        return new Preferences(RuntimeEnvironment.getApplication()).getPreferenceStringValue(k);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * On a first start the launcher shows three pages with one dot each, the dot of the shown page
     * disabled; tapping the third dot moves to page 2 and swaps which dot is disabled, and
     * imageView1 then opens login and finishes the launcher.
     */
    @Test
    public void welcomeFirstStart() {
        MyLauncherActivity a = go(MyLauncherActivity.class);
        ViewPager vp = a.findViewById(R.id.vpContainerId);
        ViewGroup dots = a.findViewById(R.id.llDotsId);
        assertEquals(3, vp.getAdapter().getCount());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());
        dots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vp.getCurrentItem());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        tap(a, R.id.imageView1);
        opened(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    /**
     * After one launch the welcome pages are skipped: with no saved phone the launcher opens
     * login, and once my_phone is saved it opens the splash.
     */
    @Test
    public void laterStartGoesToSplashWithPhoneElseLogin() {
        go(MyLauncherActivity.class);
        opened(go(MyLauncherActivity.class), LoginActivity.class);
        new Preferences(RuntimeEnvironment.getApplication()).setPreferenceStringValue("my_phone", P);
        opened(go(MyLauncherActivity.class), SplashActivity.class);
    }

    /**
     * The splash is a single picture and opens nothing until two seconds of looper time pass, then
     * opens main and finishes.
     */
    @Test
    public void splashShowsPictureThenMain() {
        SplashActivity a = go(SplashActivity.class);
        assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        opened(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    /**
     * Login checks the phone, then the password, locally; server answers cover an empty reply, a
     * wrong password, an unknown number and success.
     */
    @Test
    public void login() throws Exception {
        s.addAccount(P, "pw");
        LoginActivity a = go(LoginActivity.class);
        // These checks run before any request, so their toasts are read straight after the tap.
        assertEquals("请输入正确的手机号码", tap(a, R.id.bt_login));
        type(a, R.id.et_login_phone, P);
        assertEquals("请输入正确的密码", tap(a, R.id.bt_login));
        type(a, R.id.et_login_pwd, "bad");
        // The stub answers the next login request with an empty 200 body; the loading dialog must
        // still close, and the following tap gets a real answer.
        s.reply("login.php", 200, "");
        tap(a, R.id.bt_login);
        Await.until("an empty answer closes the dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(a, R.id.bt_login);
        toast("密码错误");
        type(a, R.id.et_login_phone, Q);
        tap(a, R.id.bt_login);
        toast("此用户未注册");
        tap(a, R.id.tv_register);
        opened(a, RegisterActivity.class);
        tap(a, R.id.tv_forgotpass);
        opened(a, ForgotPasswordActivity.class);
        type(a, R.id.et_login_phone, P);
        type(a, R.id.et_login_pwd, "pw");
        tap(a, R.id.bt_login);
        Await.until("main", a::isFinishing);
        opened(a, MainActivity.class);
        // A successful login saves phone and password under my_phone and my_password.
        assertEquals(P, pref("my_phone"));
        assertEquals("pw", pref("my_password"));
    }

    /**
     * Registration with a code: sending a code, local checks in order, server rejections, then
     * success, after which the new password logs in.
     */
    @Test
    public void register() throws Exception {
        s.addAccount(Q, "q");
        LoginActivity login = go(LoginActivity.class);
        // Login is opened first so the test can check that a successful registration finishes it
        // as well.
        RegisterActivity a = go(RegisterActivity.class);
        assertEquals("注册", text(a, R.id.tv_title));
        assertEquals("请输入手机号码", tap(a, R.id.bt_verificationcode));
        type(a, R.id.et_register_phone, P);
        tap(a, R.id.bt_verificationcode);
        toast("验证码已发送");
        final Button b = a.findViewById(R.id.bt_verificationcode);
        // After a code is sent the button shows a seconds countdown and stops taking clicks.
        Await.until("countdown", () -> "59秒后重新获取".equals(b.getText().toString()));
        assertFalse(b.isClickable());
        // Checks run in this order: phone, both password fields filled, code, then matching
        // passwords; et_register_account is the repeat-password field.
        type(a, R.id.et_register_phone, "");
        assertEquals("请输入正确的手机号码", tap(a, R.id.bt_register));
        type(a, R.id.et_register_phone, P);
        type(a, R.id.et_register_pwd, "p&w");
        assertEquals("请输入正确的密码", tap(a, R.id.bt_register));
        type(a, R.id.et_register_account, "px");
        assertEquals("请输入验证码", tap(a, R.id.bt_register));
        type(a, R.id.ed_verificationcode, "x");
        assertEquals("两次密码不一样", tap(a, R.id.bt_register));
        type(a, R.id.et_register_account, "p&w");
        // A wrong code is answered as expired.
        tap(a, R.id.bt_register);
        toast("验证码已过期");
        // With the wrong code still typed, Q is answered as already registered, so the stub checks
        // registration before the code.
        type(a, R.id.et_register_phone, Q);
        tap(a, R.id.bt_register);
        toast("账号已注册");
        type(a, R.id.et_register_phone, P);
        // lastCode gives the code issued for P, as the user would receive it.
        type(a, R.id.ed_verificationcode, s.lastCode(P));
        tap(a, R.id.bt_register);
        Await.until("main", a::isFinishing);
        opened(a, MainActivity.class);
        // Success finishes both register and the login screen beneath it.
        assertTrue(login.isFinishing());
        assertEquals(P, pref("my_phone"));
        assertEquals("p&w", pref("my_password"));
        // The password containing & then logs in, so it was stored and sent unchanged.
        LoginActivity l = go(LoginActivity.class);
        type(l, R.id.et_login_phone, P);
        type(l, R.id.et_login_pwd, "p&w");
        tap(l, R.id.bt_login);
        Await.until("main", l::isFinishing);
    }

    /**
     * Password recovery: a short number is refused locally, an unknown one by the server, and a
     * registered one gets a code.
     */
    @Test
    public void forgotPassword() throws Exception {
        s.addAccount(P, "pw");
        ForgotPasswordActivity a = go(ForgotPasswordActivity.class);
        assertEquals("找回密码", text(a, R.id.tv_title));
        // A three-digit number gets the same prompt as an empty field.
        type(a, R.id.et_forgot_phone, "138");
        assertEquals("请输入手机号码", tap(a, R.id.bt_forgot));
        type(a, R.id.et_forgot_phone, Q);
        tap(a, R.id.bt_forgot);
        toast("此用户未注册");
        type(a, R.id.et_forgot_phone, P);
        tap(a, R.id.bt_forgot);
        toast("验证码已发送");
        // A code was issued for P, so the request reached the server.
        assertNotNull(s.lastCode(P));
        // The title bar's left icon finishes the screen.
        tap(a, R.id.iv_title_left);
        assertTrue(a.isFinishing());
    }

    /**
     * Changing the password checks its fields locally, needs a code and the right old password,
     * saves the new password, and the new one logs in.
     */
    @Test
    public void changePasswordThenLogin() throws Exception {
        s.addAccount(P, "pw");
        // Set first so the screen has a signed-in user to change the password for.
        Common.myPhone = P;
        Common.myPassword = "pw";
        ChangePasswordActivity a = go(ChangePasswordActivity.class);
        assertEquals("修改密码", text(a, R.id.tv_title));
        // Each password field is a compound view whose inner EditText has id et_clear; with all
        // empty, the old password is checked first, then new, then repeat, then code.
        assertEquals("原密码不能为空", tap(a, R.id.bt_set));
        ((EditText) a.findViewById(R.id.et_opwd).findViewById(R.id.et_clear)).setText("bad");
        assertEquals("新密码不能为空", tap(a, R.id.bt_set));
        ((EditText) a.findViewById(R.id.et_npwd).findViewById(R.id.et_clear)).setText("n&w");
        assertEquals("两次密码不一致", tap(a, R.id.bt_set));
        ((EditText) a.findViewById(R.id.et_spwd).findViewById(R.id.et_clear)).setText("n&w");
        assertEquals("验证码不能为空", tap(a, R.id.bt_set));
        tap(a, R.id.bt_password_verificationcode);
        toast("验证码已发送");
        type(a, R.id.ed_password_verificationcode, s.lastCode(P));
        // A valid code with the wrong old password is refused by the server.
        tap(a, R.id.bt_set);
        toast("修改失败");
        ((EditText) a.findViewById(R.id.et_opwd).findViewById(R.id.et_clear)).setText("pw");
        tap(a, R.id.bt_set);
        toast("修改成功");
        assertTrue(a.isFinishing());
        // Success stores the new password in preferences.
        assertEquals("n&w", pref("my_password"));
        MyAccountActivity b = go(MyAccountActivity.class);
        // The account screen's balance query shows 0.00 for this new account.
        Await.until("balance", () -> text(b, R.id.tv_blance).equals("0.00"));
        LoginActivity l = go(LoginActivity.class);
        type(l, R.id.et_login_phone, P);
        type(l, R.id.et_login_pwd, "n&w");
        tap(l, R.id.bt_login);
        Await.until("main", l::isFinishing);
        opened(l, MainActivity.class);
    }

    @Test
    public void logout() throws Exception {
        // One launch first uses up the welcome pages, so the final launch shows where a logged-out
        // start goes.
        go(MyLauncherActivity.class);
        s.addAccount(P, "pw");
        Preferences p = new Preferences(RuntimeEnvironment.getApplication());
        p.setPreferenceStringValue("my_phone", P);
        p.setPreferenceStringValue("my_password", "pw");
        MainActivity m = go(MainActivity.class);
        // Fragment 5 holds the exit row.
        m.setCurrentFragment(5);
        shadowOf(Looper.getMainLooper()).idle();
        tap(m, R.id.rlyt_exit);
        // Logging out removes both saved credentials, and the launcher then goes to login.
        assertNull(pref("my_phone"));
        assertNull(pref("my_password"));
        opened(m, LoginActivity.class);
        assertTrue(m.isFinishing());
        opened(go(MyLauncherActivity.class), LoginActivity.class);
    }
}
