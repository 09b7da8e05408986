/*
 * Robolectric tests of the call screens against a StubServer holding account P, with N as the
 * number to call. up registers the account, stores its credentials in Preferences, resets the
 * static Common call fields and drains started services. As a result, each test sees only the
 * services and toasts its own steps cause. Tests tap views and idle the main looper. They then
 * check started activities and services, toasts, the call log and the window manager's views.
 */
package com.evmelin.wclm1041.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmelin.wclm1041.*;
import com.evmelin.wclm1041.UI.activity.*;
import com.evmelin.wclm1041.service.*;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Choosing the call kind, the callback call and the auto answer / call bar jobs run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * P is the logged-in account's phone; N is the callee placed in Common.mCallPhone.
     */
    static final String P = "13800000001", N = "13812345678";
    StubServer s;
    Application app = RuntimeEnvironment.getApplication();
    Preferences pref = new Preferences(app);

    @Before
    public void up() {
        s = StubServer.start();
        s.reset();
        Device.install();
        s.addAccount(P, "123456");
        pref.setPreferenceStringValue("my_phone", P);
        pref.setPreferenceStringValue("my_password", "123456");
        // Common's fields are static and outlive a test, so they are reset here; the
        // started-service queue is drained right after.
        Common.mCallPhone = N;
        Common.mCallName = "";
        Common.mCallAera = "";
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest toast equals t, since the server reply may arrive after the
     * triggering call returns.
     */
    static void toast(String t) throws Exception {
        Await.until(t, () -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Consumes the next started service; throws NullPointerException if none was started.
     */
    String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    /**
     * Broadcasts a phone state change in the system's format, then idles so receivers run.
     */
    void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectCall() {
        // Each choice is checked on a fresh activity, because the earlier one has been finished or
        // used.
        SelectCallActivity a = Robolectric.setupActivity(SelectCallActivity.class);
        assertEquals(N, text(a, R.id.tv_diaplay_name));
        tap(a, R.id.bt_call_1);
        assertEquals(CallingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        a = Robolectric.setupActivity(SelectCallActivity.class);
        tap(a, R.id.bt_call_2);
        Intent i = shadowOf(a).getNextStartedActivity();
        // The second choice dials N directly through ACTION_CALL with a tel: URI.
        assertEquals(Intent.ACTION_CALL + " tel:" + N, i.getAction() + " " + i.getData());
        a = Robolectric.setupActivity(SelectCallActivity.class);
        tap(a, R.id.bt_cancel);
        assertTrue(a.isFinishing());
        a = Robolectric.setupActivity(SelectCallActivity.class);
        // A touch reaching the activity's own onTouchEvent finishes it too.
        a.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void callback() throws Exception {
        // With call_wait_ring on, the first service started is MediaPlayService.
        pref.setPreferenceBooleanValue("call_wait_ring", true);
        Common.mCallName = "张三";
        Common.mCallAera = "广东广州";
        CallingActivity a = Robolectric.setupActivity(CallingActivity.class);
        assertEquals(MediaPlayService.class.getName(), nextService());
        assertEquals("张三 广东广州 取消", text(a, R.id.tv_name) + " " + text(a, R.id.tv_aera) + " " + text(a, R.id.tv_cancel));
        toast("呼叫成功，请稍后");
        // A successful call sets Common.mShowAutoAnswer and writes an outgoing entry for N into
        // the call log.
        assertTrue(Common.mShowAutoAnswer);
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(N, c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
        c.close();
        tap(a, R.id.tv_cancel);
        toast("已挂断");
        assertTrue(a.isFinishing());
    }

    @Test
    public void callbackToTheNumberOfADialIntent() throws Exception {
        Common.mCallPhone = "";
        // With Common.mCallPhone empty, the number comes from the intent's tel: data and is logged
        // exactly as given, +86 and spaces included.
        Robolectric.buildActivity(CallingActivity.class, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", "+86 138 1234 5678", null))).setup();
        toast("呼叫成功，请稍后");
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("+86 138 1234 5678", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
        c.close();
    }

    @Test
    public void callFails() throws Exception {
        // The account was added with password 123456, so this call fails: no auto-answer flag and
        // no started service.
        pref.setPreferenceStringValue("my_password", "bad");
        Robolectric.setupActivity(CallingActivity.class);
        toast("呼叫失败，请重试");
        assertFalse(Common.mShowAutoAnswer);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void autoAnswer() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // MainActivity is set up before the call, and Common.mIsAutoAnswer is set only after the
        // success toast.
        CallingActivity calling = Robolectric.setupActivity(CallingActivity.class);
        toast("呼叫成功，请稍后");
        Common.mIsAutoAnswer = true;
        while (shadowOf(app).getNextStartedService() != null) ;
        View bar = MyApplication.getInstance().mCallPhoneWidget;
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        // Ringing finishes the call screen, starts AutoAnswerIntentService and adds the call bar
        // showing N.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(calling.isFinishing());
        assertEquals(AutoAnswerIntentService.class.getName(), nextService());
        assertTrue(wm.getViews().contains(bar));
        assertEquals(N, ((TextView) bar.findViewById(R.id.tv_callphone)).getText().toString());
        // Closing the bar removes it from the window. The test then sets mShowAutoAnswer again, so
        // the next ring shows the bar and the idle state removes it.
        bar.findViewById(R.id.ic_cha).performClick();
        assertFalse(wm.getViews().contains(bar));
        Common.mShowAutoAnswer = true;
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(wm.getViews().contains(bar));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(wm.getViews().contains(bar));
    }
}
