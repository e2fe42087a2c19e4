package com.valsarex.limeiptw.ChangeDay;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.valsarex.limeiptw.ChannelsFragment;
import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.DateClass;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.StandIn;
import com.valsarex.limeiptw.VideoViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day change: TimerChangeDayMng finds a new day when the screen comes back, and ChangeDayMng moves everything on. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDayTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /** Screens that earlier tests left open would hear the day change too: they are closed first. */
    @Before
    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void aNewDayShiftsTheChannelsWindowsAndTheDayTabs() throws Exception {
        ActivityController<VideoViewActivity> screen = openFirstChannel();
        final TabLayout tabs = screen.get().findViewById(R.id.tabs_days);
        Channel channel = Channels.getInstance().getChannels().get(101L);
        long today = DayData.getInstance().getCurDay().get();
        long firstDay = channel.getDateTlsPrgByPos(0);
        final String[] titles = titles(tabs);
        Channel row2 = Channels.getInstance().getChannels().get(102L);    // the list's row, no screen of its own
        assertEquals(1, StandIn.dayListeners(row2, today));

        // the screen is left, midnight passes (in Moscow time, which the server set), and the screen comes back
        screen.pause().stop();
        long serverOffset = DateClass.getMoscowTime().getTimeInMillis() - System.currentTimeMillis();
        DateClass.setTimeDiffMskDev(serverOffset + DAY);
        try {
            screen.restart().start().resume();
            assertTrue("day tabs moved on", StandIn.pump(5_000, () -> titles[1].equals(titles(tabs)[0])));
        } finally {
            DateClass.setTimeDiffMskDev(serverOffset);
        }
        assertEquals(today + DAY, DayData.getInstance().getCurDay().get());
        for (Channel each : Channels.getInstance().getChannels().values()) {
            if (each.withTvProgram()) assertEquals(firstDay + DAY, each.getDateTlsPrgByPos(0));
        }
        assertEquals(titles.length, channel.getCountDays());
        assertEquals("the list's subscriptions to the old day end", 0, StandIn.dayListeners(row2, today));
        String[] now = titles(tabs);
        for (int i = 0; i + 1 < titles.length; i++) assertEquals(titles[i + 1], now[i]);
    }

    /** Midnight passes on the timer's thread just before the screen closes: the day tabs' update, run after, does nothing. */
    @Test
    public void aDayChangeJustBeforeTheScreenClosesIsHarmless() throws Exception {
        ActivityController<VideoViewActivity> screen = openFirstChannel();
        long serverOffset = DateClass.getMoscowTime().getTimeInMillis() - System.currentTimeMillis();
        DateClass.setTimeDiffMskDev(serverOffset + DAY);
        try {
            Thread midnight = new Thread(() -> ChangeDayMng.getInstance().onChangeDay());
            midnight.start();
            midnight.join();
        } finally {
            DateClass.setTimeDiffMskDev(serverOffset);
        }
        screen.pause().stop().destroy();
        StandIn.pump(0, () -> true);
    }

    /** Starts the app and taps the first row (101), as a user opens a channel. */
    private static ActivityController<VideoViewActivity> openFirstChannel() throws Exception {
        FragmentActivity channels = (FragmentActivity) StandIn.startApp();
        for (Fragment f : channels.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelsFragment) shadowOf((ListView) f.getView().findViewById(R.id.listView)).performItemClick(0);
        }
        ActivityController<VideoViewActivity> screen = StandIn.open(VideoViewActivity.class, shadowOf(channels).getNextStartedActivity());
        return screen;
    }

    private static String[] titles(TabLayout tabs) {
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = String.valueOf(tabs.getTabAt(i).getText());
        return titles;
    }
}
