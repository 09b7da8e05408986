/*
 * Launches the app as the home screen would, inside Robolectric, and prints its first screen. The
 * stub server and device are set up first, the launcher intent comes from the package manager, and
 * after the main looper is drained the view tree is walked depth-first, printing each visible
 * non-empty text and each picture.
 */
package com.evmelin.wclm1041;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelin.wclm1041.stub.Device;
import com.evmelin.wclm1041.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (README): the host's part only: launches the app as Android does and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        StubServer.start();
        Device.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MyLauncherActivity.class, launcher).setup().get();
        // Runs queued main-thread work so posted view changes are in place before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print as text; text views with empty text print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // Pictures are named by their resource entry name when they have an id; a disabled one
            // is labelled current, as on the welcome dots where the dot of the shown page is
            // disabled.
            System.out.println("picture" + (view.getId() != View.NO_ID ? ": " + view.getResources().getResourceEntryName(view.getId()) : "")
                    + (view.isEnabled() ? "" : " (current)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
