/*
 * Robolectric tests that fill the phone's contacts and call log through Device, then drive
 * CallLogFragment, ContactFragment, InviteActivity and the application's cached contact list as a
 * user would. Each fragment test calls host first. host sets the shared fields a and lv, which row
 * and tap then read, and waits for the expected row count. The assertions check view texts, the
 * intents that taps start, the latest toast, and the static Common.mCallPhone and Common.mCallName
 * that a tap leaves set.
 */
package com.evmelin.wclm1041.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.evmelin.wclm1041.Await;
import com.evmelin.wclm1041.MyApplication;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.CallingActivity;
import com.evmelin.wclm1041.UI.activity.InviteActivity;
import com.evmelin.wclm1041.UI.main.CallLogFragment;
import com.evmelin.wclm1041.UI.main.ContactFragment;
import com.evmelin.wclm1041.mode.ContactInfo;
import com.evmelin.wclm1041.stub.Device;
import com.evmelin.wclm1041.tools.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Call log, contacts, invite and contact cache jobs, with the phone's data from the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Set by host and read by tap, which looks up started activities on this activity; lv is the
     * hosted fragment's list.
     */
    FragmentActivity a;
    ListView lv;

    /**
     * Runs ahead of every test, so Device is installed before any addContact or addCall in the
     * test body.
     */
    @Before
    public void up() {
        Device.install();
    }

    /**
     * commitNow attaches the fragment synchronously, so its list can be found at once. The list
     * may be filled after the commit, so the wait holds until the adapter is set and exactly rows
     * children are laid out.
     */
    void host(Fragment f, int list, int rows) throws Exception {
        a = Robolectric.setupActivity(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        lv = a.findViewById(list);
        Await.until("rows", () -> lv.getAdapter() != null && lv.getChildCount() == rows);
    }

    /**
     * Advances the main looper by 50 ms first so posted updates reach the list before child i is
     * read; i counts laid-out children, not adapter positions.
     */
    View row(int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return lv.getChildAt(i);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each started activity is reported once. An
     * explicit intent gives its short class name, for example ".UI.activity.CallingActivity", and
     * an implicit one gives its action. If nothing started, the latest toast text is returned.
     */
    String tap(View v, int id) {
        v.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? ShadowToast.getTextOfLatestToast() : i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    /**
     * Resource id the call-type drawable was built from, compared against R.drawable ids.
     */
    static int icon(View v) {
        return shadowOf(((ImageView) v.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callLog() throws Exception {
        // Five minutes back, so the newest call, at m, shows a time text beginning with "5 min".
        long m = System.currentTimeMillis() - 300000;
        Device.addContact("张三", "13700000003");
        Device.addCall("13700000003", Calls.INCOMING_TYPE, m - 9000);
        // Three calls from one number at m - 3000, m - 2999 and m - 2998; the newest, i = 2, is
        // the missed one.
        for (int i = 0; i < 3; i++) Device.addCall("13800000001", i < 2 ? Calls.INCOMING_TYPE : Calls.MISSED_TYPE, m - 3000 + i);
        Device.addCall("10086", Calls.INCOMING_TYPE, m - 10);
        Device.addCall("139 0000 0002", Calls.OUTGOING_TYPE, m);
        // Three rows are expected from five numbers, 10086 not being one. In time order they are
        // 13900000002 (m), the group of three (m - 2998) and 张三 (m - 9000).
        host(new CallLogFragment(), R.id.lv_calllog, 3);
        View r0 = row(0), r1 = row(1), r2 = row(2);
        // The spaced "139 0000 0002" is shown with its spaces removed, and a single call shows an
        // empty count.
        assertEquals("13900000002", text(r0, R.id.tv_call_name));
        assertEquals("", text(r0, R.id.tv_call_count));
        assertEquals(R.drawable.ic_call_out, icon(r0));
        assertTrue(text(r0, R.id.tv_call_time).startsWith("5 min"));
        assertEquals("(3)", text(r1, R.id.tv_call_count));
        // The grouped row shows its count as "(3)" and this name colour; its newest call is
        // MISSED_TYPE.
        assertEquals(0xffee900a, ((TextView) r1.findViewById(R.id.tv_call_name)).getCurrentTextColor());
        assertEquals("张三", text(r2, R.id.tv_call_name));
        assertEquals(R.drawable.ic_call_in, icon(r2));
        // Tapping the row body starts CallingActivity and leaves the row's number in
        // Common.mCallPhone.
        assertEquals(".UI.activity.CallingActivity", tap(r2, R.id.rlyt_item));
        assertEquals("13700000003", Common.mCallPhone);
        View panel = r0.findViewById(R.id.lyt_item);
        // The call button opens the row's action panel, checked through isShown.
        r0.findViewById(R.id.iv_call).performClick();
        assertTrue(panel.isShown());
        // A number already saved as a contact gets no add-contact entry, while an unknown number's
        // entry starts an insert intent carrying the number.
        assertEquals(View.GONE, r2.findViewById(R.id.tv_add_item).getVisibility());
        r0.findViewById(R.id.tv_add_item).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("13900000002", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals(".UI.activity.InviteActivity", tap(r0, R.id.tv_invite_item));
        // The same stale row view deletes once; the second press finds nothing left and gets the
        // other toast.
        assertEquals("删除成功", tap(r0, R.id.tv_del_item));
        assertEquals("删除失败", tap(r0, R.id.tv_del_item));
        r0.findViewById(R.id.tv_return_item).performClick();
        assertFalse(panel.isShown());
        assertEquals(".UI.activity.InviteActivity", tap(a.getWindow().getDecorView(), R.id.iv_title_right));
        // Deleting the unlisted 10086 call straight through the provider leaves the two remaining
        // rows. The loop then deletes row 0 twice, each time waiting for the count to drop, down
        // to zero.
        a.getContentResolver().delete(Calls.CONTENT_URI, Calls.NUMBER + "=?", new String[]{"10086"});
        for (int left = 2; left >= 0; left--) {
            // The lambda needs an effectively final copy of left.
            final int n = left;
            Await.until("deleted", () -> lv.getAdapter().getCount() == n);
            if (n > 0) assertEquals("删除成功", tap(row(0), R.id.tv_del_item));
        }
    }

    @Test
    public void contacts() throws Exception {
        Device.addContact("安娜", "13600000001");
        Device.addContact("李四", "+86 139 0000 0002");
        Device.addContact("秒拨", "13700000000");
        Device.addContact("王五", "12345");
        Device.addContact("张三", "13800000001");
        // Only three rows are expected: 秒拨 and 王五 (12345) are not listed.
        host(new ContactFragment(), R.id.lv_contact, 3);
        assertEquals("联系人", ((TextView) a.findViewById(R.id.tv_title)).getText());
        // Rows come in order of the names' pinyin initials, each with its letter header: 安娜 A, 李四
        // L, 张三 Z.
        String[] names = {"安娜", "李四", "张三"}, letters = {"A", "L", "Z"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(i), R.id.tv_contact_name));
            assertEquals(letters[i], text(row(i), R.id.tv_letter));
        }
        // "+86 139 0000 0002" is shown without its +86 prefix and spaces.
        assertEquals("13900000002", text(row(1), R.id.tv_contact_phone));
        // Clicking the item reveals its call button, whose tap starts CallingActivity and sets
        // Common.mCallName.
        lv.performItemClick(row(1), 1, 1);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.bt_call_item).getVisibility());
        assertEquals(".UI.activity.CallingActivity", tap(row(1), R.id.bt_call_item));
        assertEquals("李四", Common.mCallName);

        View alpha = a.findViewById(R.id.alpha);
        // y lies in the middle of the thirteenth of 27 equal bands of the index bar (12.5 / 27 of
        // its height). The test expects that band to pick L, show the letter overlay and select
        // row 1.
        alpha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, alpha.getHeight() * 12.5f / 27, 0));
        TextView overlay = null;
        // The overlay is a TextView added to the window manager; the last one found is kept.
        for (View v : ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews())
            if (v instanceof TextView) overlay = (TextView) v;
        assertEquals("L", overlay.getText());
        assertTrue(overlay.isShown());
        assertEquals(1, lv.getSelectedItemPosition());
        // One second of main-looper time lets the overlay hide itself.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, overlay.getVisibility());

        EditText search = a.findViewById(R.id.et_search);
        View del = a.findViewById(R.id.bt_search_del);
        // A Chinese character, a number prefix, full pinyin and pinyin initials each narrow the
        // list to one row; after the last query, zs, that row is 张三.
        for (String q : new String[]{"李", "1390", "zhang", "zs"}) {
            search.setText(q);
            assertEquals(1, lv.getAdapter().getCount());
        }
        // The clear button shows while the search box has text; clearing empties the box, hides
        // the button and restores all three rows.
        assertTrue(del.isShown());
        lv.performItemClick(row(0), 0, 0);
        assertEquals(CallingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张三", Common.mCallName);
        del.performClick();
        assertEquals("", search.getText().toString());
        assertFalse(del.isShown());
        assertEquals(3, lv.getAdapter().getCount());
        // The title's right button starts an implicit intent, so tap returns its action.
        assertEquals(Intent.ACTION_INSERT, tap(a.getWindow().getDecorView(), R.id.tv_title_right));
        // Deleting every raw contact through the provider must empty the list without any tap.
        a.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        Await.until("emptied", () -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void contactCache() throws Exception {
        Device.addContact("张三", "+86 138 0000 0001");
        Device.addContact("短号", "1380000");
        // Lets queued main-thread work run before waiting for the application to fill
        // mContactInfoList.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Await.until("contacts", () -> MyApplication.getInstance().mContactInfoList.size() > 0);
        // Only one entry is kept, as the seven-digit 1380000 is left out. The kept number loses
        // its +86 prefix and spaces, and the pinyin reads "zhang san".
        assertEquals(1, MyApplication.getInstance().mContactInfoList.size());
        ContactInfo c = MyApplication.getInstance().mContactInfoList.get(0);
        assertEquals("张三 13800000001 zhang san", c.getName() + " " + c.getPhone1() + " " + c.getPinYin());
    }

    @Test
    public void invite() throws Exception {
        // The returned id builds the contact URI handed back as the pick result.
        long id = Device.addContact("张三", "13800000001");
        InviteActivity i = Robolectric.setupActivity(InviteActivity.class);
        View send = i.findViewById(R.id.bt_invite);
        // With the number box still empty, sending only shows a prompt toast.
        send.performClick();
        assertEquals("请输入要推荐的号码", ShadowToast.getTextOfLatestToast());
        i.findViewById(R.id.btnAddReocm).performClick();
        Intent pick = shadowOf(i).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(i).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        assertEquals("13800000001", ((EditText) i.findViewById(R.id.recomNums)).getText().toString());

        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() { // an SMS service for divideMessage
            public IBinder asBinder() {
                return new Binder();
            }
        });
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        TextView msg = i.findViewById(R.id.tv_invitemsg);
        send.performClick();
        ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
        assertEquals("13800000001", p.getDestinationAddress());
        assertEquals(msg.getText().toString(), p.getText());
        // Sending the sent PendingIntent with RESULT_OK, then idling, runs the app's result
        // handling, which shows the success toast.
        p.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // "推荐你也来试试" has 7 characters, so the loop stops at 15 copies, 105 characters.
        String s = "";
        while (s.length() < 100) s += "推荐你也来试试";
        msg.setText(s);
        sms.clearLastSentTextMessageParams();
        send.performClick();
        // Non-GSM text is split into parts of 67 characters, so 105 characters become 67 + 38 and
        // the last text sent is the 38-character tail.
        assertEquals(s.substring(67), sms.getLastSentTextMessageParams().getText());
    }
}
