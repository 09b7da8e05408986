/*
 * Wraps the app's private "wclm1041" shared preferences: a missing string reads as null and a
 * missing boolean as false, and every write is committed before the method returns.
 */
package com.evmelin.wclm1041.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings; a null string value removes the key. */
public class Preferences {

    private SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences("wclm1041", Context.MODE_PRIVATE);
    }

    public String getPreferenceStringValue(String key) {
        return mPreferences.getString(key, null);
    }

    public boolean getPreferenceBooleanValue(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setPreferenceStringValue(String key, String value) {
        // Removing rather than storing null means a later get returns null exactly as for a key
        // never set.
        if (value == null) {
            mPreferences.edit().remove(key).commit();
        } else {
            // commit writes synchronously, unlike apply, so the value is on disk when this
            // returns.
            mPreferences.edit().putString(key, value).commit();
        }
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }
}
