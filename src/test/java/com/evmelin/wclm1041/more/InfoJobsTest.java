/*
 * Robolectric tests, built on JobsBase's server s and helpers, of screens and services that show
 * server text or react to files. They cover the system notice and explanation pages, the system
 * message popup, the get-fee animation, the snap-up web page and MainActivity's image cleanup.
 * Each test first sets server data or files. It then builds the screen from the intent a click or
 * service started and waits for the text to arrive.
 */
package com.evmelin.wclm1041.more;

import static com.evmelin.wclm1041.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evmelin.wclm1041.Await;
import com.evmelin.wclm1041.MainActivity;
import com.evmelin.wclm1041.R;
import com.evmelin.wclm1041.UI.activity.*;
import com.evmelin.wclm1041.UI.main.TosnapuFragment;
import com.evmelin.wclm1041.request.Urls;
import com.evmelin.wclm1041.service.SysMessageIntentService;
import com.evmelin.wclm1041.tools.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** System notice, explanations, system message, get-fee animation, snap-up page and image cache jobs. */
public class InfoJobsTest extends JobsBase {

    @Test
    public void systemNoticeAndExplanations() throws Exception {
        s.setSystemInfo("今日通知");
        // The notice text is fetched after setup, hence the wait.
        Activity a = Robolectric.setupActivity(SystemActivity.class);
        Await.until("notice", () -> txt(a, tv_content).equals("今日通知"));
        int[] rows = {rlyt_chongzi, rlyt_zifei, rlyt_help};
        String[] titles = {"充值说明", "资费说明", "帮助中心"}, types = {"chongzi", "zifei", "help"};
        for (int i = 0; i < 3; i++) {
            // Each row starts ExplainDetailActivity, and that intent is replayed to build it. Its
            // content is expected as "说明:" followed by the row's type key.
            a.findViewById(rows[i]).performClick();
            Activity e = Robolectric.buildActivity(ExplainDetailActivity.class, next()).setup().get();
            assertEquals(titles[i], txt(e, tv_title));
            String text = "说明:" + types[i];
            Await.until(text, () -> txt(e, tv_content).equals(text));
        }
    }

    @Test
    public void newSystemMessagePopsUpOnce() throws Exception {
        s.setSystemInfo("新版上线");
        ServiceController<SysMessageIntentService> c = Robolectric.buildService(SysMessageIntentService.class).create();
        c.startCommand(0, 1);
        Intent i = awaitNext();
        assertEquals("新版上线", i.getStringExtra("SYS_MSG"));
        // The activity is started from a service context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second run with the same message must start nothing; waiting for stopSelf id 2 makes
        // sure that run has finished before checking.
        c.startCommand(0, 2);
        Await.until("second run", () -> shadowOf(c.get()).getStopSelfId() == 2);
        assertNull(next());
        // The popup is built twice from the same intent, once to open MainActivity and once to
        // cancel.
        Activity m = Robolectric.buildActivity(SysMsgInterstitial.class, i).setup().get();
        assertEquals("新版上线", txt(m, tv_sys_msg));
        m.findViewById(notify_app).performClick();
        assertEquals(MainActivity.class.getName(), started());
        m = Robolectric.buildActivity(SysMsgInterstitial.class, i).setup().get();
        m.findViewById(notify_cancel).performClick();
        assertTrue(m.isFinishing());
    }

    @Test
    public void getFeeIconsFallWithSoundAndTouchCloses() {
        Activity a = Robolectric.setupActivity(LoginGetfeeActivity.class);
        // Fifteen falling icons are expected in the layout.
        assertEquals(15, ((ViewGroup) a.findViewById(rlyt_login_getfee)).getChildCount());
        // The SoundPool is read from the private field mSoundPool; the ring plays once its load is
        // reported.
        ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(a, "mSoundPool"));
        sound.notifyResourceLoaded(R.raw.getfee_ring, true);
        assertTrue(sound.wasResourcePlayed(R.raw.getfee_ring));
        // Any touch finishes the screen.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(a.isFinishing());
        a = Robolectric.setupActivity(CallliveActivity.class);
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void snapUpPageLoadsItsUrl() {
        FragmentActivity a = host(new TosnapuFragment());
        assertEquals("抢购", txt(a, tv_title));
        assertEquals(Urls.mTosnapu, shadowOf((WebView) a.findViewById(wb_phonelist)).getLastLoadedUrl());
    }

    @Test
    public void mainResumeDeletesWeekOldImages() throws Exception {
        File dir = new File(Common.getDialImageDirPath()), old = new File(dir, "old"), fresh = new File(dir, "fresh");
        dir.mkdirs();
        old.createNewFile();
        fresh.createNewFile();
        // Eight days old, past the one-week limit; fresh keeps its current time and must survive.
        old.setLastModified(System.currentTimeMillis() - 8 * 86400000L);
        Robolectric.setupActivity(MainActivity.class);
        Await.until("old image deleted", () -> !old.exists());
        assertTrue(fresh.exists());
    }
}
