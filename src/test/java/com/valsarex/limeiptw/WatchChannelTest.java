package com.valsarex.limeiptw;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.PrgTlsDateProtect;
import com.valsarex.limeiptw.VideoPlayer.ExoVideoPlayer.ExoVideoPlayerFragment;
import com.valsarex.limeiptw.VideoPlayer.NativeVideoPlayer.NativeVideoPlayerFragment;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A row click in ChannelsActivity opens VideoViewActivity on the channel, under each player setting. */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }
    static final String[] PLAYERS = {"exo", "native"};
    static final long CITY_TV = 101;   // free, archive, programme "general"
    static final long WEATHER = 112;   // free, no programme

    /** Sets the player setting, as the settings screen stores it, and starts the app: its ChannelsActivity. */
    static FragmentActivity start(String player) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("player", player).commit();
        return (FragmentActivity) StandIn.startApp();
    }

    /** Clicks the channel's row and returns the VideoViewActivity that it starts, with its player fragment added. */
    static VideoViewActivity click(FragmentActivity channels, long channelId) throws Exception {
        ListView list = null;
        for (Fragment f : channels.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelsFragment) list = f.getView().findViewById(R.id.listView);
        }
        int row = 0;
        while (list.getAdapter().getItemId(row) != channelId) row++;
        shadowOf(list).performItemClick(row);
        final VideoViewActivity video = (VideoViewActivity) StandIn.follow(shadowOf(channels).getNextStartedActivity());
        assertTrue("player started after the ad queue", StandIn.pump(20_000, () -> player(video) != null));
        return video;
    }

    static Fragment player(FragmentActivity video) {
        return video.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG);
    }

    /** The day page at the given index, kept by the day tabs' fragment. */
    static Fragment page(FragmentActivity video, int day) {
        return video.getSupportFragmentManager().findFragmentByTag(TelecastSwithFragment.TAG)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + day);
    }

    /** The list of the day page at the given index, once that day's programme has loaded. */
    static ListView dayList(final FragmentActivity video, int day) throws Exception {
        final Fragment page = page(video, day);
        final ListView list = page.getView().findViewById(R.id.list_view);
        assertTrue("day " + day + " loaded", StandIn.pump(15_000, () -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0));
        return list;
    }

    /** A tap on the player, as a user shows its controller. */
    static View showController(Fragment player) throws Exception {
        View root = player.getView().findViewById(R.id.root);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        StandIn.pump(0, () -> true);
        return root;
    }

    @Test
    public void rowClickShowsHeaderDaysProgrammeAndLivePlayer() throws Exception {
        for (String player : PLAYERS) {
            FragmentActivity channels = start(player);
            final VideoViewActivity video = click(channels, CITY_TV);
            final Channel channel = Channels.getInstance().getChannels().get(CITY_TV);
            final long today = DayData.getInstance().getCurDay().longValue();
            assertTrue(player, StandIn.pump(15_000, () -> video.getTlsPlayed() != null));
            Fragment fragment = player(video);
            assertSame(player, player.equals("exo") ? ExoVideoPlayerFragment.class : NativeVideoPlayerFragment.class, fragment.getClass());
            assertEquals(player, channel.getLivePath(), video.getPath());
            assertTrue(player, video.isTlsOnline());

            // Header: the channel and the telecast on air.
            assertEquals(channel.getName(), ((TextView) video.findViewById(R.id.channelName)).getText().toString());
            final TextView title = video.findViewById(R.id.telecastTitle);
            assertTrue(player, StandIn.pump(5_000, () -> channel.getTlsOnline().getTitle().equals(title.getText().toString())));

            // One tab per programme day, today's selected.
            TabLayout tabs = video.findViewById(R.id.tabs_days);
            assertEquals(channel.getCountDays(), tabs.getTabCount());
            assertEquals(channel.getPosTlsPrgByDate(today).intValue(), tabs.getSelectedTabPosition());

            // Today's rows: play on the played (live) one, archive up to the last past one, none after.
            ListView rows = dayList(video, tabs.getSelectedTabPosition());
            StandIn.pump(1_000, () -> false);
            int online = channel.getTlsTodayOnlinePos();
            for (int i = 0; i < rows.getChildCount(); i++) {
                int pos = rows.getFirstVisiblePosition() + i;
                assertIcon(player + " row " + pos, pos == online ? R.drawable.play_icon : pos < online ? R.drawable.arhive_icon : 0,
                        rows.getChildAt(i));
            }

            // The controller: live state (no play/seek buttons) and the on-air telecast's duration.
            View root = showController(fragment);
            TextView stop = root.findViewById(R.id.seek_stop);
            assertTrue(player + ": controller shown", stop != null && stop.isShown());
            Integer duration = video.getTlsPlayedDuration();
            assertEquals(String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60), stop.getText().toString());
            assertFalse(player, root.findViewById(R.id.mediacontrollerplay).isShown());

            // A channel whose programme the server doesn't have: no_data in the header, an empty day, live play.
            // (The playlist marks every channel as having a programme, so its day tabs stay.)
            final VideoViewActivity weather = click(channels, WEATHER);
            assertEquals(Channels.getInstance().getChannels().get(WEATHER).getLivePath(), weather.getPath());
            final Fragment day = page(weather, 4);
            assertTrue(player, StandIn.pump(10_000, () -> PrgTlsDateProtect.STATE_LOAD_ERROR.equals(
                    Channels.getInstance().getChannels().get(WEATHER).getProgrammTelecastLoadedState(today))));
            assertEquals(0, ((ListView) day.getView().findViewById(R.id.list_view)).getAdapter().getCount());
            assertEquals(weather.getString(R.string.no_data), ((TextView) weather.findViewById(R.id.telecastTitle)).getText().toString());
        }
    }

    /** Day pages swiped out of the pager's reach and back leave no receivers of their gone views behind. */
    @Test
    public void swipedDayPagesLeaveNoReceiversBehind() throws Exception {
        VideoViewActivity video = click(start("exo"), CITY_TV);
        ViewPager pager = video.findViewById(R.id.pager);
        int receivers = receivers(video);
        for (int day : new int[]{0, pager.getAdapter().getCount() - 1, pager.getCurrentItem()}) {
            pager.setCurrentItem(day, false);
            StandIn.pump(200, () -> false);
        }
        assertEquals(receivers, receivers(video));
    }

    /** The day tabs' view made anew (their fragment detached and attached again): its pager shows the day pages again. */
    @Test
    public void dayPagesComeBackWithANewViewOfTheDayTabs() throws Exception {
        VideoViewActivity video = click(start("exo"), CITY_TV);
        StandIn.rebuildView(video.getSupportFragmentManager().findFragmentByTag(TelecastSwithFragment.TAG));
        final ListView list = video.findViewById(R.id.pager).findViewById(R.id.list_view);
        assertTrue(list != null && StandIn.pump(15_000, () -> list.getAdapter().getCount() > 0));
    }

    private static int receivers(VideoViewActivity video) throws Exception {
        return ((List<?>) StandIn.field(video, "changeTlsPlayedReceivers")).size();
    }

    /** The row's icon is the given drawable and shown, or hidden when 0. */
    static void assertIcon(String what, int drawable, View row) {
        View icon = row.findViewById(R.id.relative_icon);
        if (drawable == 0) {
            assertEquals(what, View.GONE, icon.getVisibility());
        } else {
            assertEquals(what, View.VISIBLE, icon.getVisibility());
            assertSame(what, icon.getResources().getDrawable(drawable).getConstantState(), icon.getBackground().getConstantState());
        }
    }
}
