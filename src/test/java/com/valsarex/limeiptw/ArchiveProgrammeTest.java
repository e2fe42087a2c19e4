package com.valsarex.limeiptw;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.Data.Telecast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import okhttp3.Request;
import okhttp3.Response;

import static com.valsarex.limeiptw.WatchChannelTest.CITY_TV;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Archive and programme of a channel opened from its row, under each player setting; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveProgrammeTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long CHILDREN = 103; // free, programme "kids", no archive

    @After
    public void tearDown() {
        DateClass.setTimeDiffMskDev(0);
        StandIn.closeAll();
    }

    @Test
    public void pastTelecastPlaysFromArchiveFutureAndHeaderShowDescriptions() throws Exception {
        for (String player : WatchChannelTest.PLAYERS) {
            final VideoViewActivity video = WatchChannelTest.click(WatchChannelTest.start(player), CITY_TV);
            Channel channel = Channels.getInstance().getChannels().get(CITY_TV);
            long today = DayData.getInstance().getCurDay().longValue();

            // Yesterday's first telecast (00:00-05:00, no description on the server) from the archive.
            ListView yesterday = WatchChannelTest.dayList(video, 3);
            Telecast night = channel.getTelecast(today - DAY, 0);
            yesterday.performItemClick(yesterday.getChildAt(0), 0, 0);
            long begin = night.getBeginTime().getTimeInMillis() / 1000;
            String path = channel.getArchivePath() + "index-" + begin + "-18000.m3u8?token=" + ArchiveRequest.getInstance().getRndCode();
            assertEquals(player, path, video.getPath());
            assertFalse(player, video.isTlsOnline());
            assertEquals(player, 200, get(path));
            assertEquals(player, 403, get(path.replace("token=", "token=x")));
            assertTrue(player, StandIn.pump(20_000, () -> WatchChannelTest.player(video) != null));

            // Rows now: play on the archive telecast, live on today's telecast on air.
            StandIn.pump(1_000, () -> false);
            WatchChannelTest.assertIcon(player, R.drawable.play_icon, yesterday.getChildAt(0));
            WatchChannelTest.assertIcon(player, R.drawable.arhive_icon, yesterday.getChildAt(1));
            ListView todays = WatchChannelTest.dayList(video, 4);
            int online = channel.getTlsTodayOnlinePos();
            WatchChannelTest.assertIcon(player, R.drawable.live_icon, todays.getChildAt(online - todays.getFirstVisiblePosition()));

            // The header's button describes the played telecast; the server has no description for it.
            video.findViewById(R.id.descImgBtn).performClick();
            assertDialog(video, night, video.getString(R.string.failLoadTelecastDescription));

            // Tomorrow's second telecast is not played: its time, title and the server's description.
            ListView tomorrow = WatchChannelTest.dayList(video, 5);
            tomorrow.performItemClick(tomorrow.getChildAt(1), 1, 1);
            assertDialog(video, channel.getTelecast(today + DAY, 1), "Утренний эфир: погода, пробки и гости студии.");
            assertEquals(path, video.getPath());
        }
    }

    private static int get(String url) throws Exception {
        try (Response response = OkHttpClientWrapper.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code() == 200 && !response.body().string().startsWith("#EXTM3U") ? -1 : response.code();
        }
    }

    /** The latest dialog is epg_msg for the telecast and shows the text once the description has loaded. */
    private static void assertDialog(FragmentActivity video, Telecast telecast, String text) throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(DateClass.getPeriodFormat(DateClass.addHoursDifference(telecast.getBeginTime()),
                DateClass.addHoursDifference(telecast.getEndTime())), text(dialog, R.id.time_epg));
        assertEquals(telecast.getTitle(), text(dialog, R.id.name_epg));
        final String loading = video.getString(R.string.loadDescription);
        StandIn.pump(10_000, () -> !loading.equals(text(dialog, R.id.epgInfo)));
        assertEquals(text, text(dialog, R.id.epgInfo));
        dialog.dismiss();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---- rules, with the app's clock at 12:10 Moscow time: on "general" the telecast on air is
    // 4 (11:00-13:00), the last past one 3 (09:30-11:00), the next 5 (13:00-13:30) ----

    private long today;

    private VideoViewActivity openAtTenPastNoon(long channelId) throws Exception {
        FragmentActivity channels = WatchChannelTest.start("native");
        Calendar noon = DateClass.getMoscowTime();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 10);
        DateClass.setTimeDiffMskDev(noon.getTimeInMillis() - System.currentTimeMillis());
        final Channel channel = Channels.getInstance().getChannels().get(channelId);
        channel.resetMinFindLiveTelecastPos();
        today = DayData.getInstance().getCurDay().longValue();
        final VideoViewActivity video = WatchChannelTest.click(channels, channelId);
        assertTrue(StandIn.pump(15_000, () -> Integer.valueOf(4).equals(video.getTlsPlayedPos())
                && channel.getProgramTelecastCount(today - DAY) != null));
        return video;
    }

    /** The archive address of the telecast from begin (minutes after midnight) lasting the given minutes. */
    private String archive(long date, int beginMin, int minutes) {
        return "https://media.example/archive/" + CITY_TV + "/index-" + (date / 1000 + beginMin * 60) + "-" + minutes * 60
                + ".m3u8?token=" + ArchiveRequest.getInstance().getRndCode();
    }

    private static void assertPlayed(VideoViewActivity video, long date, int pos, String path) throws Exception {
        assertEquals(Long.valueOf(date), video.getTlsPlayedDayDate());
        assertEquals(Integer.valueOf(pos), video.getTlsPlayedPos());
        assertEquals(path, video.getPath());
        assertTrue(StandIn.pump(20_000, () -> WatchChannelTest.player(video) != null));
    }

    @Test
    public void showEpgPlaysPastAndLiveTelecastsAndDescribesTheRest() throws Exception {
        VideoViewActivity video = openAtTenPastNoon(CITY_TV);
        String live = Channels.getInstance().getChannels().get(CITY_TV).getLivePath();

        video.showEpg(today - DAY, 2);                      // a past day: archive
        assertPlayed(video, today - DAY, 2, archive(today - DAY, 9 * 60, 30));
        assertEquals(Integer.valueOf(1800), video.getTlsPlayedDuration());
        assertFalse(video.isTlsOnline());

        video.showEpg(today, 3);                            // today, up to the last past one: archive
        assertPlayed(video, today, 3, archive(today, 9 * 60 + 30, 90));
        assertEquals(Integer.valueOf(5400), video.getTlsPlayedDuration());

        video.showEpg(today, 4);                            // today's on air: live
        assertPlayed(video, today, 4, live);
        assertTrue(video.isTlsOnline());

        Dialog before = ShadowDialog.getLatestDialog();
        video.showEpg(today, 5);                            // not yet on air: the description dialog
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(Channels.getInstance().getChannels().get(CITY_TV).getTelecast(today, 5).getTitle(),
                text(ShadowDialog.getLatestDialog(), R.id.name_epg));
        assertPlayed(video, today, 4, live);

        // A past telecast of a channel without archive is described, not played.
        VideoViewActivity children = openAtTenPastNoon(CHILDREN);
        String childrenLive = children.getPath();
        before = ShadowDialog.getLatestDialog();
        children.showEpg(today - DAY, 2);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals(Channels.getInstance().getChannels().get(CHILDREN).getTelecast(today - DAY, 2).getTitle(),
                text(ShadowDialog.getLatestDialog(), R.id.name_epg));
        assertEquals(childrenLive, children.getPath());
        assertTrue(children.isTlsOnline());
    }

    @Test
    public void completedTelecastGoesOnToTheNextPlayableOne() throws Exception {
        VideoViewActivity video = openAtTenPastNoon(CITY_TV);
        String live = Channels.getInstance().getChannels().get(CITY_TV).getLivePath();

        video.showEpg(today - DAY, 10);
        video.OnCompleteVideo();                            // a past day goes on in the archive
        assertPlayed(video, today - DAY, 11, archive(today - DAY, 22 * 60, 120));
        video.OnCompleteVideo();                            // after its last telecast nothing follows
        assertPlayed(video, today - DAY, 11, archive(today - DAY, 22 * 60, 120));

        video.showEpg(today, 2);
        video.OnCompleteVideo();                            // today, up to the last past one: archive
        assertPlayed(video, today, 3, archive(today, 9 * 60 + 30, 90));
        video.OnCompleteVideo();                            // then the one on air, live
        assertPlayed(video, today, 4, live);
        assertTrue(video.isTlsOnline());
        video.OnCompleteVideo();                            // a telecast not yet on air is never played
        assertPlayed(video, today, 4, live);
    }
}
