/*
 * Stores a single integer, the last opened position, in a private SharedPreferences file and reads
 * it back.
 */
package com.valsarex.limeiptw.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LastOpenPreferencesScreen {
    private static final String pref_name = "start";
    private static final String last_open_pos = "lastOpenPos";

    private SharedPreferences sharedPreferences;

    public LastOpenPreferencesScreen(Context context) {
        sharedPreferences = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
    }

    public void setLastOpenPos(int id) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(last_open_pos, id);
        // apply makes the new value visible to getLastOpen at once and saves it to disk
        // asynchronously.
        editor.apply();
    }

    public int getLastOpen() {
        // Returns 0 until setLastOpenPos has been called at least once.
        return sharedPreferences.getInt(last_open_pos, 0);
    }
}
