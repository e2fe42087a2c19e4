/*
 * Shows the app's preference screen, fills the regional list when the screen is created, and
 * passes changes to the time and regional settings into DateClass and Regionals. The list's
 * entries and values are built side by side, so each region name lines up with its id string. The
 * change listener is registered in onResume and removed in onPause, so this class acts on changes
 * only while the screen is resumed.
 */
package com.valsarex.limeiptw;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.Data.Regions;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        ListPreference regionalPreference = (ListPreference) findPreference(getString(R.string.pref_key_regional));
        // findPreference returns null when the XML has no preference with this key; the list then
        // keeps whatever the XML defines.
        if (regionalPreference != null) {
            List<String> listItems = new ArrayList<>();
            List<String> listId = new ArrayList<>();
            // A placeholder entry with value "0" is always first. The regions follow in whatever
            // order getRegionals().values() gives them.
            listItems.add("Не определенно");
            listId.add("0");
            for (Regions region : Regionals.getInstance().getRegionals().values()) {
                listItems.add(region.getName());
                listId.add(String.valueOf(region.getId()));
            }
            CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
            CharSequence[] charID = listId.toArray(new CharSequence[listId.size()]);
            regionalPreference.setEntries(charSequenceItems);
            regionalPreference.setEntryValues(charID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key is checked on its own, and keys other than these two are ignored.
        if (key.equals(getString(R.string.pref_key_time))) {
            String time = sharedPreferences.getString(getString(R.string.pref_key_time),
                    getString(R.string.default_value_time));
            // The flag is true only when the stored value equals the MSK time value; any other
            // choice clears it.
            DateClass.setIgnoreHoursDifference(time.equals(getString(R.string.value_time_msk)));
        }
        if (key.equals(getString(R.string.pref_key_regional))) {
            String regionsChannels = sharedPreferences.getString(getString(R.string.pref_key_regional),
                    getString(R.string.default_value_regional));
            Regionals.getInstance().setIdRegional(regionsChannels);
        }

    }
}
