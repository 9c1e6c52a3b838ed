/*
 * Gives access to one app-wide SharedPreferences file, always opened in private mode; getEditor
 * returns a new editor whose changes take effect only when the caller applies or commits them.
 */
package com.jalvalia.sgbusarrival;

import android.content.Context;
import android.content.SharedPreferences;

public final class APISharedPref {

    final static String SHARED_PREF_FILE_NAME = "SG_BUS_ARRIVAL";
    final static int SHARED_PREF_FILE_MODE = Context.MODE_PRIVATE;

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(SHARED_PREF_FILE_NAME, SHARED_PREF_FILE_MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences(SHARED_PREF_FILE_NAME, SHARED_PREF_FILE_MODE).edit();
    }

}
