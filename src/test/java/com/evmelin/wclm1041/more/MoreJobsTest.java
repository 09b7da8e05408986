/*
 * Robolectric tests that run on JobsBase's stub server and account. They drive the website,
 * discover and more-tab fragments and the account, recharge card, web page and dial settings
 * screens. Each test then checks shown text, started intents, toasts, dialogs and saved
 * preferences. Fragments are hosted through host(), and server answers are waited for with Await
 * or with leaveAtOnce, which sleeps and then idles the main looper. Several tests first shape the
 * server with reply, setVersion or registerCard, and values such as four grid items or a 0.00
 * balance come from that server's fixed answers.
 */
package com.evmelin.wclm1041.more;

import static com.evmelin.wclm1041.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.evmelin.wclm1041.Await;
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.*;
import com.evmelin.wclm1041.UI.main.*;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.tools.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Website, discover, more tab, balance, recharge card, web page and dial settings jobs. */
public class MoreJobsTest extends JobsBase {

    @Test
    public void websiteShowsSavesAndOpensTheSitePicture() throws Exception {
        // Emptying the static memory cache means the picture cannot come from an earlier test's
        // download.
        ReflectionHelpers.<LruCache<?, ?>>getStaticField(ImageDownLoader.class, "sMemoryCache").evictAll();
        // A first instance is removed straight away and its requests are left to finish before the
        // fragment under test is hosted.
        leaveAtOnce(new WebSiteFragment(), 0);
        FragmentActivity a = host(new WebSiteFragment());
        ImageView iv = a.findViewById(iv_web);
        Await.until("picture", () -> iv.getBackground() instanceof BitmapDrawable);
        // The text file in the dial image directory must name website.png, the image path in the
        // server's website_pic answer.
        assertTrue(new FileUtils().readTxt(Common.getDialImageDirPath(), Common.mWebsiteTxtFileName).contains("website.png"));
        // No Await here: a further hosting must show the bitmap as soon as it is created.
        ImageView again = host(new WebSiteFragment()).findViewById(iv_web);
        assertTrue(again.getBackground() instanceof BitmapDrawable);
        again.performClick();
        // SITE + index.html is the url the server pairs with that picture.
        assertEquals(SITE + "index.html", next().getStringExtra("url"));
    }

    @Test
    public void discoverShowsBannerAndGridOfTheServer() throws Exception {
        FragmentActivity a = host(new FindFragments());
        ViewPager vp = a.findViewById(vp_find);
        GridView g = a.findViewById(gv_find);
        // Four because ad_icon.php answers with exactly four grid items; the banner's first page
        // must also have its bitmap before it is tapped.
        Await.until("banner and grid", () -> g.getCount() == 4 && vp.getChildCount() > 0
                && vp.getChildAt(0).getBackground() instanceof BitmapDrawable);
        vp.getChildAt(0).performClick();
        assertEquals(SITE + "ad1.html", next().getStringExtra("url"));
        // Position 1 is the second server item, titled 流量充值 with image grid2.png and page
        // grid2.html.
        View item = g.getAdapter().getView(1, null, g);
        assertEquals("流量充值", ((TextView) item.findViewById(tv_g_item)).getText().toString());
        ImageView pic = item.findViewById(iv_g_item);
        // The row's image is expected to be filled in later by Picasso, so the test waits for
        // Picasso's drawable class by name.
        Await.until("grid picture", () -> pic.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        g.performItemClick(item, 1, 1);
        Intent i = next();
        assertEquals("流量充值", i.getStringExtra("title"));
        assertEquals(SITE + "grid2.html", i.getStringExtra("url"));
    }

    @Test
    public void moreTabOpensRowsChecksVersionAndSavesInfo() throws Exception {
        FragmentActivity a = host(new MoreFragment());
        assertEquals(PHONE, txt(a, tv_number_duoduomao));
        // rows and to are parallel: tapping rows[i] must start to[i], and started() consumes each
        // intent so the next tap is checked on its own.
        int[] rows = {rlyt_balance, rlyt_setpwd, phone_list, rlyt_about, rlyt_setdial, rlyt_recharge, rlyt_flow_recharge, rlyt_recommend};
        Class<?>[] to = {MyAccountActivity.class, ChangePasswordActivity.class, PhoneList.class, AbountActivity.class,
                DialSetActivity.class, PayCardActivity.class, OpenUrlActivity.class, InviteActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(to[i].getName(), started());
        }
        Preferences p = new Preferences(a);
        // The more_info answer carries service_call 400-800-8888 and website SITE/net/index.html,
        // which must end up in preferences.
        Await.until("more_info", () -> "400-800-8888".equals(p.getPreferenceStringValue("service_call")));
        assertEquals(SITE + "index.html", p.getPreferenceStringValue("web_site"));
        // reply is used up by the first check_version.php request, so the first tap gets a 502
        // with an HTML body. The second tap gets the normal JSON with the version code 1 set by
        // reset, and the same toast is expected after both.
        s.reply("check_version.php", 200, "<html>502 Bad Gateway</html>");
        a.findViewById(rlyt_update).performClick();
        a.findViewById(rlyt_update).performClick();
        awaitToast("当前是最新版本");
        // Version 2 with is_must "0" must lead to the update dialog.
        s.setVersion(2, "0");
        a.findViewById(rlyt_update).performClick();
        Await.until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the dialog record is cleared, tapping update on a fragment that is then removed at
        // once must not show any dialog.
        ShadowAlertDialog.reset();
        leaveAtOnce(new MoreFragment(), rlyt_update);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Shows the fragment, taps the view (if any), removes the fragment and lets its requests go out and answers arrive. */
    static void leaveAtOnce(Fragment f, int tap) throws Exception {
        FragmentActivity a = host(f);
        if (tap != 0) a.findViewById(tap).performClick();
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        // Two rounds of sleeping and then running queued main-looper tasks, first 100 ms and then
        // 1500 ms, so callbacks posted after the requests answer have run before this returns.
        for (int wait : new int[]{100, 1500}) {
            Thread.sleep(wait);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void accountShowsBalanceOrQueryFailure() throws Exception {
        Activity a = Robolectric.setupActivity(MyAccountActivity.class);
        assertEquals(PHONE, txt(a, tv_phone));
        // The account starts at 0.0, and the server formats it as %.2f, giving 0.00; the validity
        // date 2030-12-31 is fixed in that answer.
        Await.until("balance", () -> txt(a, tv_blance).equals("0.00"));
        assertEquals("2030-12-31", txt(a, tv_validay));
        // With the wrong password the server's MD5 check fails and it answers 查询失败:账号或密码错误, from
        // which the toast is expected.
        Common.myPassword = "wrong";
        Robolectric.setupActivity(MyAccountActivity.class);
        awaitToast("查询失败");
    }

    @Test
    public void payCardChecksFieldsAndShowsResult() throws Exception {
        Activity a = Robolectric.setupActivity(PayCardActivity.class);
        View charge = a.findViewById(bt_charge);
        charge.performClick();
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(et_cardnum).findViewById(et_clear)).setText("8001");
        charge.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(et_cardpwd).findViewById(et_clear)).setText("1&1");
        // Card 8001 is not registered yet, so recharge.php answers Ret 1 and the failure screen is
        // expected.
        charge.performClick();
        Activity r = Robolectric.buildActivity(SuccessActivity.class, awaitNext()).setup().get();
        assertTrue(txt(r, tv_lable).startsWith("抱歉!充值失败"));
        assertEquals(R.drawable.ic_failure, shadowOf(((ImageView) r.findViewById(gif_boom)).getDrawable()).getCreatedFromResId());
        // A registered card is removed from the server once used, so only this next charge can
        // succeed with it.
        s.registerCard("8001", "1&1");
        charge.performClick();
        r = Robolectric.buildActivity(SuccessActivity.class, awaitNext()).setup().get();
        assertEquals("恭喜你充值成功", txt(r, tv_lable));
        r.findViewById(btn_back).performClick();
        // Back on the result screen must start MainActivity.
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void webPageLoadsClosesGoesBackOrShowsNoNetwork() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OpenUrlActivity.class)
                .putExtra("title", "官网").putExtra("url", SITE + "a.html");
        Activity a = Robolectric.buildActivity(OpenUrlActivity.class, in).setup().get();
        WebView w = a.findViewById(webView1);
        assertEquals("官网", txt(a, tv_title));
        assertEquals(SITE + "a.html", shadowOf(w).getLastLoadedUrl());
        // With going back possible, the back key must step back inside the WebView instead of
        // finishing, and the right title button must read 关闭.
        shadowOf(w).setCanGoBack(true);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals("关闭", txt(a, tv_title_right));
        a.findViewById(tv_title_right).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Urls.about, shadowOf((WebView) Robolectric.setupActivity(AbountActivity.class).findViewById(webView1)).getLastLoadedUrl());
        assertEquals(Urls.phoneList, shadowOf((WebView) Robolectric.setupActivity(PhoneList.class).findViewById(webView1)).getLastLoadedUrl());
        // Clearing the active network makes the next page build show ivtosnapu and the 请检查网络
        // toast.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = Robolectric.buildActivity(OpenUrlActivity.class, in).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(ivtosnapu).getVisibility());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        // Here both the down and the up back events are sent, and together they must finish the
        // page.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void dialSettingsAreKept() {
        Activity a = Robolectric.setupActivity(DialSetActivity.class);
        // One tap on each box must set both Common.mIsAutoAnswer and the auto_ring and
        // call_wait_ring preferences.
        a.findViewById(cb_auto_ring).performClick();
        a.findViewById(cb_wait_ring).performClick();
        Preferences p = new Preferences(a);
        assertTrue(Common.mIsAutoAnswer && p.getPreferenceBooleanValue("auto_ring") && p.getPreferenceBooleanValue("call_wait_ring"));
        // A fresh activity must read the stored values back into the checkboxes.
        a = Robolectric.setupActivity(DialSetActivity.class);
        assertTrue(((CheckBox) a.findViewById(cb_auto_ring)).isChecked() && ((CheckBox) a.findViewById(cb_wait_ring)).isChecked());
        // Unchecking auto ring must clear both the static flag and the stored value.
        a.findViewById(cb_auto_ring).performClick();
        assertFalse(Common.mIsAutoAnswer || p.getPreferenceBooleanValue("auto_ring"));
    }
}
