/*
 * Checks how Channel keeps a window of per-day programme slots keyed by Moscow midnight, moves
 * that window when the day changes, and finds today's on-air, last-archive and first-future
 * telecasts. Each test builds a channel with channel() and fills today's slot with load(), which
 * reaches the channel's private day map by reflection. It then moves the Moscow clock with
 * DateClass.setTimeDiffMskDev, so telecasts made by tc() at one offset are judged at another.
 * setUp resets the offset and DayData's current day before each test, and tearDown resets the
 * offset so later classes see the real clock.
 */
package com.valsarex.limeiptw.Data;

import com.valsarex.limeiptw.ChangeDay.ChangeDayMng;
import com.valsarex.limeiptw.DateClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Millisecond lengths of a day and a minute, used to step window dates and the Moscow clock
     * offset.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MIN = 60 * 1000L;
    /**
     * Moscow midnight of the current day, taken after the offset is reset to zero; every window
     * date is compared against it.
     */
    private long today;

    @Before
    public void setUp() {
        DateClass.setTimeDiffMskDev(0);
        today = midnight();
        // DayData's current day is set first so that channels built afterwards centre their window
        // on today.
        DayData.getInstance().initCurDay(today);
    }

    @After
    public void tearDown() {
        DateClass.setTimeDiffMskDev(0);
    }

    /**
     * Midnight is taken in Moscow time, not device time, because the window is keyed by Moscow
     * midnights; with the offset at zero this is today's key.
     */
    private static long midnight() {
        Calendar c = DateClass.getMoscowTime();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Channel channel(boolean tvProgram) {
        // Only the tvProgram flag varies between callers; the other arguments stay fixed.
        return new Channel(1, "One", "live", "arch", true, 1.78f, new ArrayList<String>(), true, 0, 0, tvProgram, false);
    }

    /** A telecast from fromMin to toMin minutes around the current Moscow time. */
    private static Telecast tc(String title, int fromMin, int toMin) {
        // Both ends come from the clock under whatever offset is in force at the call. So tc("B",
        // -60, 60) made at offset 0 spans one hour either side of real now, and a later find(ch,
        // 75) moves the clock 75 minutes ahead and sees B as over.
        Calendar b = DateClass.getMoscowTime();
        b.add(Calendar.MINUTE, fromMin);
        Calendar e = DateClass.getMoscowTime();
        e.add(Calendar.MINUTE, toMin);
        return new Telecast(title, b, e);
    }

    private static PrgTlsDateProtect day(Channel ch, long date) {
        // The window is a private map from Moscow midnight to that day's guarded list; getField
        // reads it without the channel's loading logic, and get returns null for a date outside
        // the window.
        Map<Long, PrgTlsDateProtect> days = ReflectionHelpers.getField(ch, "dateTelecastses");
        return days.get(date);
    }

    /** Stands for a finished download of the day's programme, as downloadProgrammDateTelecastsDaysSync stores it. */
    private static void load(Channel ch, long date, Telecast... tls) {
        // The list is set first and the state second, so by the time the slot reports LOADED its
        // telecasts are already in place.
        day(ch, date).setProgramTelecasts(new ArrayList<>(Arrays.asList(tls)));
        day(ch, date).setLoadedState(date, PrgTlsDateProtect.STATE_LOADED);
    }

    /** Runs the finders in the order the app does and returns [on air, last archive, first future]. */
    private static List<Integer> find(Channel ch, long timeDiffMin) {
        // The offset is given in minutes and converted to milliseconds; the finders read the
        // shifted clock while the telecasts keep the times they were built with.
        DateClass.setTimeDiffMskDev(timeDiffMin * MIN);
        ch.findTlsTodayOnlinePos();
        ch.findTlsLastTodayArchivePos();
        ch.findTlsTodayFirstFuturePos();
        // A null entry means nothing matched, for example no telecast on air during a gap.
        return Arrays.asList(ch.getTlsTodayOnlinePos(), ch.getLastTodayTlsArchivePos(), ch.getTlsTodayFirstFuturePos());
    }

    @Test
    public void windowRunsFromFourDaysBackToFiveAheadWithTodayAtFour() {
        Channel ch = channel(true);
        assertEquals(10, ch.getCountDays());
        for (int i = 0; i < 10; i++) {
            // Position i holds today plus (i - 4) days, so position 0 is four days back and
            // position 9 is five days ahead.
            assertEquals(today + (i - 4) * DAY, ch.getDateTlsPrgByPos(i));
        }
        assertEquals(Integer.valueOf(4), ch.getPosTlsPrgByDate(today));
        // Lookup is by exact key: a minute past midnight finds nothing, and neither does a date
        // one day before the window.
        assertNull(ch.getPosTlsPrgByDate(today + MIN));
        assertNull(ch.getPosTlsPrgByDate(today - 5 * DAY));
        // The Calendar for position 4 must be today's Moscow midnight, checked by instant, hour
        // and day of month.
        Calendar d = ch.getProgrammTelecastDate(4);
        assertEquals(today, d.getTimeInMillis());
        assertEquals(0, d.get(Calendar.HOUR_OF_DAY));
        assertEquals(DateClass.getMoscowTime().get(Calendar.DAY_OF_MONTH), d.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void shiftMovesWindowOneDayKeepingLoadedDaysAndTellingListeners() {
        Channel ch = channel(true);
        load(ch, today, tc("A", -10, 10));
        final List<String> events = new ArrayList<>();
        final Channel c = ch;
        ch.addChangePrgTlsListener(new Channel.IChangePrgTlsListener() {
            // Each callback records the day's distance from today and whether the channel holds
            // that date at the moment of the call.
            @Override public void remove(long date) { events.add("remove " + (date - today) / DAY + " " + c.existProgrammTelecast(date)); }
            @Override public void add(long date) { events.add("add " + (date - today) / DAY + " " + c.existProgrammTelecast(date)); }
        });

        // Shifting while the clock is still on today leaves the window where it is and tells no
        // listener.
        ch.shift();
        assertTrue("same day: nothing changes", events.isEmpty());

        // With the Moscow clock one day ahead, the next shift drops the oldest day and appends a
        // new one.
        DateClass.setTimeDiffMskDev(DAY);
        ch.shift();
        // "remove -4 true" shows that the old day is still present when remove is called. "add 6
        // true" shows that the new day is already in place when add is called. After the shift the
        // old day is gone.
        assertEquals(Arrays.asList("remove -4 true", "add 6 true"), events);
        assertEquals(10, ch.getCountDays());
        for (int i = 0; i < 10; i++) {
            assertEquals(today + (i - 3) * DAY, ch.getDateTlsPrgByPos(i));
        }
        assertFalse(ch.existProgrammTelecast(today - 4 * DAY));
        assertEquals(Integer.valueOf(3), ch.getPosTlsPrgByDate(today));
        // Data loaded for today survives the shift at its new position 3, while the appended day
        // starts unloaded.
        assertEquals(PrgTlsDateProtect.STATE_LOADED, ch.getProgrammTelecastLoadedState(today));
        assertEquals(Integer.valueOf(1), ch.getProgramTelecastCount(today));
        assertEquals(PrgTlsDateProtect.STATE_NO_LOADED, ch.getProgrammTelecastLoadedState(today + 6 * DAY));
    }

    @Test
    public void changeDayShiftsProgrammeChannelsAndResetsTheirPositions() {
        Channel withPrg = channel(true);
        Channel noPrg = channel(false);
        LinkedHashMap<Long, Channel> map = new LinkedHashMap<>();
        map.put(1L, withPrg);
        map.put(2L, noPrg);
        // The channels go into the shared Channels registry, which is where the day-change manager
        // finds them; one channel has a programme and one does not.
        Channels.getInstance().setChannels(map);
        load(withPrg, today, tc("A", -200, -100), tc("B", -100, -10), tc("C", -10, 10), tc("D", 10, 100));
        // At offset 0, C (-10..10) is on air at index 2, B is the last finished telecast at 1, and
        // D is the first future one at 3.
        assertEquals(Arrays.asList(2, 1, 3), find(withPrg, 0));
        // Tomorrow's telecasts are made with the clock a day ahead, so E is on air around this
        // time tomorrow; today + DAY already sits in the window at position 5.
        DateClass.setTimeDiffMskDev(DAY);
        load(withPrg, today + DAY, tc("E", -10, 10), tc("F", 10, 100));
        final int[] heard = {0};
        ChangeDayMng.IChangeCurDayListener receiver = new ChangeDayMng.IChangeCurDayListener() {
            @Override public void callback() { heard[0]++; }
        };
        ChangeDayMng.getInstance().addChangeCurDayReceiver(receiver);
        try {
            // The receiver is removed in finally so that a failure cannot leave it registered in
            // the shared manager.
            ChangeDayMng.getInstance().onChangeDay();
        } finally {
            ChangeDayMng.getInstance().removeChangeCurDayReceiver(receiver);
        }

        // onChangeDay called the receiver once, moved DayData to the next day and shifted the
        // channel that has a programme.
        assertEquals(1, heard[0]);
        assertEquals(today + DAY, DayData.getInstance().getCurDay().get());
        assertEquals(today + DAY, withPrg.getDateTlsPrgByPos(4));
        // The channel without a programme still has today at position 4.
        assertEquals(today, noPrg.getDateTlsPrgByPos(4));
        // Positions cached against yesterday's list are dropped, not reused against the new day's
        // list.
        assertNull(withPrg.getTlsTodayOnlinePos());
        assertNull(withPrg.getLastTodayTlsArchivePos());
        assertNull(withPrg.getTlsTodayFirstFuturePos());
        // The on-air search starts again at 0 in the new day's list.
        assertEquals(Arrays.asList(0, null, 1), find(withPrg, 24 * 60));
        // With 24 * 60 minutes of offset the clock is one day ahead, in the middle of E, so E is
        // on air and F, at index 1, is the first future telecast.
        assertEquals("E", withPrg.getTlsOnline().getTitle());
    }

    @Test
    public void findersFollowTheClockThroughTheDay() {
        Channel ch = channel(true);
        // Times are in minutes from real now; there is a gap between B's end at 60 and C's start
        // at 90.
        load(ch, today, tc("A", -120, -60), tc("B", -60, 60), tc("C", 90, 150), tc("D", 150, 210));
        // At 200 minutes back every telecast lies ahead, so only the first-future position is set,
        // to A at 0.
        assertEquals("all future", Arrays.asList(null, null, 0), find(ch, -200));
        assertEquals("B on air", Arrays.asList(1, 0, 2), find(ch, 0));
        assertEquals("B", ch.getTlsOnline().getTitle());

        DateClass.setTimeDiffMskDev(75 * MIN);
        // Moving the clock alone does not update positions: the on-air position stays at B until
        // the finders run again.
        assertEquals("cached until searched again", Integer.valueOf(1), ch.getTlsTodayOnlinePos());
        // At 75 minutes B has ended and C has not begun, so nothing is on air, while B stays the
        // last archive and C the first future.
        assertEquals("gap: nothing on air", Arrays.asList(null, 1, 2), find(ch, 75));
        assertNull(ch.getTlsOnline());
        assertEquals("C on air", Arrays.asList(2, 1, 3), find(ch, 100));
        // At 240 minutes D, which ends at 210, is the last archive, and nothing is on air or
        // ahead.
        assertEquals("all past", Arrays.asList(null, 3, null), find(ch, 240));
    }

    @Test
    public void emptyOrUnavailableTodayGivesNoPositionsAndClearsCache() {
        Channel ch = channel(true);
        load(ch, today);
        // A day that is loaded but empty gives null for all three positions.
        assertEquals(Arrays.asList(null, null, null), find(ch, 0));

        load(ch, today, tc("A", -60, -10), tc("B", -10, 10), tc("C", 10, 60));
        assertEquals(Arrays.asList(1, 0, 2), find(ch, 0));
        // Switching the slot to LOAD_ERROR makes the online telecast, both positions and the count
        // read as null.
        day(ch, today).setLoadedState(today, PrgTlsDateProtect.STATE_LOAD_ERROR);
        assertNull(ch.getTlsOnline());
        assertNull(ch.getLastTodayTlsArchivePos());
        assertNull(ch.getTlsTodayFirstFuturePos());
        assertNull(ch.getProgramTelecastCount(today));
        // Reads in LOAD_ERROR leave the state at LOAD_ERROR, unlike the unloaded case below, where
        // a read moves it to LOADING.
        assertEquals("an error starts no new download", PrgTlsDateProtect.STATE_LOAD_ERROR, ch.getProgrammTelecastLoadedState(today));
        // Restoring LOADED does not bring the positions back; they stay null until the finders run
        // again.
        day(ch, today).setLoadedState(today, PrgTlsDateProtect.STATE_LOADED);
        assertNull(ch.getTlsTodayOnlinePos());
        assertNull(ch.getLastTodayTlsArchivePos());
        assertNull(ch.getTlsTodayFirstFuturePos());
    }

    @Test
    public void unloadedDayTurnsLoadingOnceOnFirstRead() {
        // A channel without programme: its queued download stops at once, so no request is made.
        Channel ch = channel(false);
        final List<String> states = new ArrayList<>();
        // The listener is registered on today's slot and records whether the date it receives is
        // today, together with the new state.
        ch.addPrgTlsChangeLoadedStateListener(today, new PrgTlsDateProtect.IChangeLoadedStateListener() {
            @Override public void callback(long date, String state) { states.add((date == today) + " " + state); }
        });
        // Both the count and the telecast read from an unloaded day return null.
        assertNull(ch.getProgramTelecastCount(today));
        assertNull(ch.getTelecast(today, 0));
        assertEquals(PrgTlsDateProtect.STATE_LOADING, ch.getProgrammTelecastLoadedState(today));
        // Two reads produce a single LOADING event; the second read causes no further change.
        assertEquals(Arrays.asList("true STATE_LOADING"), states);
    }

    @Test
    public void channelWithoutProgrammeRefusesProgrammeSearches() {
        Channel ch = channel(false);
        // getTlsOnline returns a value, but the method reference drops it so it fits Runnable.
        // Each call must throw IllegalStateException on a channel built without a programme.
        Runnable[] calls = {
                ch::findTlsTodayOnlinePos, ch::findTlsLastTodayArchivePos, ch::findTlsTodayFirstFuturePos,
                ch::getTlsOnline, () -> ch.downloadProgrammDateTelecastsDaysSync(today)};
        for (Runnable call : calls) {
            try {
                call.run();
                fail("no IllegalStateException");
            } catch (IllegalStateException expected) {
            }
        }
        // The refused sync download leaves today's state at NO_LOADED.
        assertEquals(PrgTlsDateProtect.STATE_NO_LOADED, ch.getProgrammTelecastLoadedState(today));
    }
}
