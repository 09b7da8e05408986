/*
 * Shared setup for the Robolectric job tests. Before each test it starts the stub server, or
 * reuses it if already running, and clears it. It then installs the in-memory contacts and
 * call-log provider, registers one account and puts the same phone and password into Common. The
 * helpers host a fragment in a bare FragmentActivity, read a TextView's text, and take the next
 * started Intent from the application shadow. Two of them poll through Await until a screen has
 * started or a given toast text shows.
 */
package com.evmelin.wclm1041.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evmelin.wclm1041.Await;
import com.evmelin.wclm1041.stub.Device;
import com.evmelin.wclm1041.stub.StubServer;
import com.evmelin.wclm1041.tools.Common;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Server, account and helpers shared by the website, more and information job tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsBase {
    static final String PHONE = "13800138000", SITE = "http://dl.vendor.example/net/";
    StubServer s;

    @Before
    public void up() {
        s = StubServer.start();
        // start() hands back the same instance across tests, so without this reset the accounts,
        // cards, one-shot replies and version set by an earlier test would carry over.
        s.reset();
        Device.install();
        s.addAccount(PHONE, "123456");
        // The app-side credentials must match the account just added, or login and balance
        // requests are answered as wrong password.
        Common.myPhone = PHONE;
        Common.myPassword = "123456";
    }

    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow runs the transaction synchronously, so the fragment's views can be found as
        // soon as this returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static String txt(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // Each call removes the intent it returns, so consecutive calls see consecutive started
        // screens; it gives null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent awaitNext() throws Exception {
        // A one-element array lets the lambda keep the intent it took, because next() consumes it
        // and a second call would not see it again.
        final Intent[] i = {null};
        Await.until("a started screen", () -> (i[0] = next()) != null);
        return i[0];
    }

    static String started() {
        // Expects a screen to be started already, since there is no waiting here; use awaitNext
        // when the start comes from a network answer.
        return next().getComponent().getClassName();
    }

    static void awaitToast(String text) throws Exception {
        Await.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
