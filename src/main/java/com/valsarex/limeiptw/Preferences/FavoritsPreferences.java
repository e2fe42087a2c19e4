/*
 * Persists the favorites as one string set under a fixed key in a private SharedPreferences file.
 */
package com.valsarex.limeiptw.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class FavoritsPreferences {
    private static final String favorits_name = "favoriteList";
    private static final String favorits_key = "favorits";

    private SharedPreferences favSharedPreferences;

    public FavoritsPreferences(Context context) {
        favSharedPreferences = context.getSharedPreferences(favorits_name, Context.MODE_PRIVATE);
    }

    public Set<String> read() {
        // Returns a new empty set when nothing is stored yet. A stored set belongs to
        // SharedPreferences and must not be changed in place, so callers should write back a
        // changed copy.
        return favSharedPreferences.getStringSet(favorits_key, new LinkedHashSet<>());
    }

    public void write(Set<String> favorits) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        favSharedPreferences.edit().putStringSet(favorits_key, favorits).apply();
    }
}
