/*
 * Walks the settings screen from the channels menu and follows each choice to where it shows. The
 * date-difference flag shows in DateClass, the region in the all-channels list, and the player
 * choice and the two toggles on the video screen. A second part restarts with the in-memory region
 * cleared, to check the choice held, then picks region "0" and returns by Up to see every channel.
 * Rows are clicked by their position in the preference list, as the constants give it.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.widget.ListView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Regionals;
import com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer.NativeVideoPlayerFragment;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity menu -> SettingsActivity with SettingsFragment (res/xml/preferences.xml). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }
    // rows of res/xml/preferences.xml
    private static final int TIME = 0, REGION = 1, PLAYER = 2, MODE_TV = 3, LOW_SPEED = 4;

    @Test
    public void settingsReachDateClassTheChannelListAndThePlayerScreen() throws Exception {
        Activity channels = StandIn.startApp();
        Activity settings = openSettings(channels);
        // SettingsFragment lives in the platform fragment manager, not the support one.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        ListView rows = fragment.getView().findViewById(android.R.id.list);

        ListPreference region = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_key_regional));
        assertArrayEquals(new CharSequence[]{"Не определенно", "Москва", "Санкт-Петербург"}, region.getEntries());
        assertArrayEquals(new CharSequence[]{"0", "1", "2"}, region.getEntryValues());

        assertTrue(DateClass.getIgnoreHoursDifference().get());
        // Entry 1 of the first list turns the ignore-hours flag off, which DateClass shows at
        // once.
        choose(rows, TIME, 1);
        assertFalse(DateClass.getIgnoreHoursDifference().get());
        // Region "1" keeps "Москва Регион" and hides "Петербург Регион", leaving 11 of the 12
        // channels.
        choose(rows, REGION, 1);
        choose(rows, PLAYER, 1);
        // Single clicks with no dialog are enough for these two rows; the video screen later reads
        // both as true.
        shadowOf(rows).performItemClick(MODE_TV);
        shadowOf(rows).performItemClick(LOW_SPEED);

        StandIn.back(settings, channels);
        List<String> listed = allChannels(channels);
        assertEquals(11, listed.size());
        assertTrue(listed.contains("Москва Регион"));
        assertFalse(listed.contains("Петербург Регион"));

        shadowOf((ListView) channels.findViewById(R.id.listView)).performItemClick(0);
        Intent watch = shadowOf(channels).getNextStartedActivity();
        final VideoViewActivity video = (VideoViewActivity) StandIn.follow(watch);
        final Fragment[] player = new Fragment[1];
        // The player fragment is added asynchronously, so the test polls up to 15 s for its tag.
        assertTrue(StandIn.pump(15_000, () ->
                (player[0] = video.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG)) != null));
        assertTrue(player[0] instanceof NativeVideoPlayerFragment);
        assertTrue(VideoViewActivity.selectedModeTV);
        assertTrue(video.isLowSpeedConnection());

        // The region holds after a restart; "0" lists every channel again, by Up as by Back.
        StandIn.closeAll();
        // Clearing the in-memory region means the filtered list after restart must come from the
        // saved preference.
        Regionals.getInstance().setIdRegional(null);    // as in a new process
        channels = StandIn.startApp();
        assertEquals(listed, allChannels(channels));
        settings = openSettings(channels);
        choose((ListView) settings.findViewById(android.R.id.list), REGION, 0);
        // Up: NavUtils clears the task down to the manifest's parent, made anew; Robolectric leaves that to the test.
        settings.finish();
        // NavUtils gives the parent intent from the manifest; following it builds a fresh channels
        // screen, as Up would.
        channels = StandIn.follow(NavUtils.getParentActivityIntent(settings));
        assertEquals(12, allChannels(channels).size());
    }

    private static Activity openSettings(Activity channels) throws Exception {
        shadowOf(channels).clickMenuItem(R.id.action_settings);
        return StandIn.follow(shadowOf(channels).getNextStartedActivity());
    }

    /** The names in the all-channels tab. */
    private static List<String> allChannels(Activity channels) throws Exception {
        // A condition that is never true makes pump run the looper for its whole 100 ms, letting
        // the list settle.
        StandIn.pump(100, () -> false);
        ListView list = ChannelsActivityTest.list(channels, ChannelsFragment.class);
        List<String> names = new ArrayList<>();
        // Reads adapter items rather than child rows, so channels scrolled off screen are counted
        // too.
        for (int i = 0; i < list.getCount(); i++) names.add(((Channel) list.getItemAtPosition(i)).getName());
        return names;
    }

    /**
     * Opens a list setting's dialog and picks an entry, as the user does. ListPreference then closes the dialog
     * from a runnable posted on its decor view, which Robolectric leaves unrun; the test closes it as that would.
     */
    private static void choose(ListView rows, int row, int entry) throws Exception {
        // entry is the position in the dialog's list; for the region, positions 0 to 2 match the
        // values "0" to "2".
        shadowOf(rows).performItemClick(row);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(entry);
        dialog.dismiss();
        StandIn.pump(0, () -> true);
    }
}
