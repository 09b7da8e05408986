/*
 * Checks connectivity through ConnectivityManager and, for a call, opens CallingActivity only when
 * a network is connected; otherwise it shows a short toast asking the user to check the network.
 */
package com.evmelin.wclm1041.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.evmelin.wclm1041.UI.activity.CallingActivity;

/** Network check, and the call that needs it. */
public class HttpWifi {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as unavailable; a network that exists but isn't
        // connected yet counts as unavailable too.
        return info != null && info.isConnected();
    }

    public static void wificall(Activity activity) {
        if (isNetworkAvailable(activity)) {
            activity.startActivity(new Intent(activity, CallingActivity.class));
        } else {
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
