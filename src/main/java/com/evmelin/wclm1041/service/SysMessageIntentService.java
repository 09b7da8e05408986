/*
 * Fetches the current system notice and shows it only when it has changed. It posts an XML request
 * carrying the info id and the user's phone from Common, reads the whole answer as JSON, and when
 * status is "1" takes the content of the first data item. That content is compared with the one
 * saved under "sys_msg"; new content is saved first and then opened in SysMsgInterstitial, so the
 * same notice is not shown twice.
 */
package com.evmelin.wclm1041.service;

import android.app.IntentService;
import android.content.Intent;

import com.evmelin.wclm1041.UI.activity.SysMsgInterstitial;
import com.evmelin.wclm1041.tools.Common;
import com.evmelin.wclm1041.tools.Preferences;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Asks the server for the system notice and pops up one not shown before. */
public class SysMessageIntentService extends IntentService {

    public SysMessageIntentService() {
        super("SysMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<data>" +
                "<type>systeminfo</type>" +
                "<uid>" + Common.mInfoId + "</uid>" +
                "<phone>" + Common.myPhone + "</phone>" +
                "</data>";
        // Any network, JSON or missing-field error ends the work silently with nothing shown.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Common.submitQueryTextPath()).openConnection();
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            String answer = new Scanner(connection.getInputStream(), "utf-8").useDelimiter("\\A").next();
            JSONObject jsonObject = new JSONObject(answer);
            if (jsonObject.getString("status").equals("1")) {
                String content = jsonObject.getJSONArray("data").getJSONObject(0).getString("content");
                Preferences preferences = new Preferences(this);
                // On the first run nothing is saved yet, so any content counts as new and is
                // shown.
                if (!content.equals(preferences.getPreferenceStringValue("sys_msg"))) {
                    preferences.setPreferenceStringValue("sys_msg", content);
                    Intent tip = new Intent(this, SysMsgInterstitial.class);
                    tip.putExtra("SYS_MSG", content);
                    // NEW_TASK is required because the activity is started from a service context,
                    // which has no task of its own.
                    tip.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(tip);
                }
            }
        } catch (Exception e) {
        }
    }
}
