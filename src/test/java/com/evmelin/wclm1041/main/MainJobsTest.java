/*
 * Robolectric tests of MainActivity's tabs and startup work, the update check and download, the
 * dial pad with its T9 contact matching, and the services that build contact caches. up starts and
 * resets the StubServer and installs Device before any contact is added. main() starts
 * MainActivity with its pending activity starts drained, and services() drains started services.
 * Later checks therefore see only what the following steps start.
 */
package com.evmelin.wclm1041.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelin.wclm1041.*;
import com.evmelin.wclm1041.UI.activity.SelectCallActivity;
import com.evmelin.wclm1041.UI.main.*;
import com.evmelin.wclm1041.outplan.*;
import com.evmelin.wclm1041.service.*;
import com.evmelin.wclm1041.stub.Device;
import com.evmelin.wclm1041.stub.StubServer;
import com.evmelin.wclm1041.tools.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Main tabs, update, dial pad, T9 and 秒拨 contact jobs run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    StubServer s;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void up() {
        s = StubServer.start();
        s.reset();
        Device.install();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** MainActivity started, its permission request dropped. */
    MainActivity main() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return a;
    }

    /** The started services' class names, emptying the list. */
    List<String> services() {
        List<String> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) l.add(i.getComponent().getClassName());
        return l;
    }

    @Test
    public void tabs() {
        // Calling setupActivity directly keeps the permission request, which is read back at the
        // end.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        FragmentTabHost h = a.findViewById(android.R.id.tabhost);
        // tv_tab_2 is tapped three times running, and its expected fragment flips between
        // CallLogFragment and DialActivity on each tap; DialActivity is also the starting tab.
        int[] ids = {R.id.tv_tab_1, R.id.tv_tab_3, R.id.tv_tab_4, R.id.tv_tab_5, R.id.tv_tab_6, R.id.tv_tab_2, R.id.tv_tab_2, R.id.tv_tab_2};
        Class<?>[] cs = {WebSiteFragment.class, CallLogFragment.class, ContactFragment.class, FindFragments.class,
                MoreFragment.class, CallLogFragment.class, DialActivity.class, CallLogFragment.class};
        assertEquals(DialActivity.class, a.getSupportFragmentManager().findFragmentByTag(h.getCurrentTabTag()).getClass());
        for (int i = 0; i < ids.length; i++) {
            tap(a, ids[i]);
            assertTrue(a.getSupportFragmentManager().findFragmentByTag(h.getCurrentTabTag()).isVisible());
            assertEquals(cs[i], a.getSupportFragmentManager().findFragmentByTag(h.getCurrentTabTag()).getClass());
        }
        // After the run, tab 2 stays selected with an animation on its icon, and tab 6 is no
        // longer selected.
        assertTrue(a.findViewById(R.id.tv_tab_2).isSelected());
        assertNotNull(a.findViewById(R.id.iv_tab2).getAnimation());
        assertFalse(a.findViewById(R.id.tv_tab_6).isSelected());
        // Back is consumed and moves the task to the back instead of finishing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // Startup also starts AddDeletCallPhoneService, schedules an alarm and requests
        // READ_CONTACTS.
        assertTrue(services().contains(AddDeletCallPhoneService.class.getName()));
        assertNotNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void update() throws Exception {
        main();
        // An HTML error page in place of the version reply must show no dialog. The real sleep
        // gives the check's background work time, and idle then runs its result.
        s.reply("check_version.php", 200, "<html>502 Bad Gateway</html>");
        main();
        Thread.sleep(1500);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once the server reports version 2, the next start shows the update dialog.
        s.setVersion(2, "0");
        main();
        Await.until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查到新版本", shadowOf(d).getTitle());
        // Drains earlier service starts so the positive button's UpdateService is the only one
        // left.
        services();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(UpdateService.class.getName()), services());
        // A full download ends in an ACTION_VIEW installer intent for an APK file of 4096 bytes.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        Await.until("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(4096, new File(i.getData().getPath()).length());
        // When the APK request gets 404, the service stops itself and starts no installer.
        s.reply("wclm1041.apk", 404, "not found");
        UpdateService u = Robolectric.buildService(UpdateService.class).create().startCommand(0, 2).get();
        Await.until("service stopped", () -> shadowOf(u).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dialPad() {
        Device.addContact("张三", "13812345678");
        Device.addContact("李四", "13900001111");
        // T9Service is run first so the dial pad can match both contacts.
        Robolectric.buildService(T9Service.class).create().startCommand(0, 1);
        MainActivity a = main();
        TextView number = a.findViewById(R.id.tv_dial_number);
        ListView list = a.findViewById(R.id.lv_dial_contacts);
        // Keys 1, 3, 8 give "138", which only 13812345678 starts with; list items read name, two
        // spaces, then number.
        for (int id : new int[]{R.id.bt_dial_1, R.id.bt_dial_3, R.id.bt_dial_8}) tap(a, id);
        assertEquals("138", number.getText().toString());
        assertEquals(1, list.getCount());
        assertEquals("张三  13812345678", list.getItemAtPosition(0));
        // Long-pressing delete clears the number, so the call key then starts nothing.
        a.findViewById(R.id.bt_dial_delete).performLongClick();
        tap(a, R.id.bt_dial_call);
        assertNull(shadowOf(a).getNextStartedActivity());
        // "57" matches 李四 by its pinyin initials on the keypad, L on 5 and S on 7; 张三 would need 9
        // and 7.
        tap(a, R.id.bt_dial_5);
        tap(a, R.id.bt_dial_7);
        assertEquals("李四  13900001111", list.getItemAtPosition(0));
        // Picking the row copies its number into the display. Calling then opens
        // SelectCallActivity with the number and name in Common.
        shadowOf(list).performItemClick(0);
        assertEquals("13900001111", number.getText().toString());
        tap(a, R.id.bt_dial_call);
        assertEquals(SelectCallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900001111", Common.mCallPhone);
        assertEquals("李四", Common.mCallName);
    }

    @Test
    public void contactCaches() throws Exception {
        Device.addContact("王五", "+86 138-0013-8000");
        Device.addContact("秒拨", "01000000000");
        // With param addDelet the service rewrites the 秒拨 contact's numbers; the wait polls the
        // provider until exactly these two are stored.
        Robolectric.buildService(AddDeletCallPhoneService.class, new Intent().putExtra("param", "addDelet"))
                .create().startCommand(0, 1);
        Await.until("秒拨", () -> "02066668888 075588886666".equals(numbers("秒拨")));
        Robolectric.buildService(T9Service.class).create().startCommand(0, 1);
        // T9Service caches 王五 first, with +86, spaces and hyphens removed and pinyin "wang wu";
        // the size of three matches the three phone numbers now stored.
        Contactbeen c = MyApplication.getInstance().getContactInf().get(0);
        assertEquals("王五 13800138000 wang wu", c.getName() + " " + c.getPhone() + " " + c.getPinyin());
        assertEquals(3, MyApplication.getInstance().getContactInf().size());
    }

    /**
     * Numbers of contacts with this display name, sorted and joined by single spaces, or "" when
     * there are none.
     */
    String numbers(String name) {
        Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.DISPLAY_NAME + "=?",
                new String[]{name}, Phone.NUMBER);
        String r = "";
        while (c.moveToNext()) r += (r.isEmpty() ? "" : " ") + c.getString(0);
        c.close();
        return r;
    }
}
