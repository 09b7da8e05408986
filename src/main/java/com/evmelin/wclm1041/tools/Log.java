package com.evmelin.wclm1041.tools;

/** android.util.Log behind a show switch. */
public class Log {

    public static void i(String tag, String msg, boolean show) {
        if (show) {
            android.util.Log.i(tag, msg);
        }
    }
}
