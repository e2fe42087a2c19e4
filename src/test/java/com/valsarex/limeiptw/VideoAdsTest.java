/*
 * Checks how VideoViewActivity runs the ad queues that startup loaded before it adds the player,
 * for a new, unpaid user. Progress is read from visible views, fragments found by tag, and counts
 * of exact ShadowLog messages such as "requestAds" under "ima event". AdVideoBlocking and the
 * fullscreen and TV flags of VideoViewActivity are static and outlive a test, so asInANewProcess
 * resets them before a test's first channel and after each test. startAsNewUser also clears the
 * log, so counts start from zero. open builds the activity to resumed without running what it
 * posted, so a test can see the first ad step.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdImaSdk;
import com.valsarex.limeiptw.VideoAdKinds.VideoAdYandexSdk;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video ads that the playlist queues before a free channel, as a new (unpaid) user meets them,
 * and the rules that move through the queues or skip them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    /**
     * Ids of two free channels in the served playlist; opening a free channel runs the ad queue.
     */
    private static final long FREE = 101;
    private static final long OTHER_FREE = 102;

    @After
    public void endBlocksAndFullscreen() {
        // Resets the static blocking and fullscreen state so that the next test in the same
        // process starts as a new user again.
        asInANewProcess();
        StandIn.closeAll();
    }

    @Test
    public void freeChannelRunsEachAdOfTheQueueThenThePlayer() throws Exception {
        VideoViewActivity video = open(startAsNewUser(), FREE);
        // IMA first: the loader is asked and its progress views cover the player
        assertEquals(1, logs("ima event", "requestAds"));
        assertShown(true, video, R.id.adUiContainer, R.id.pgAd, R.id.placeholder);

        // IMA answers no ad: the Yandex fragment comes with its progress, no error screen
        YandexAdFragment yandex = stepToYandexAd(video);
        assertShown(false, video, R.id.adUiContainer, R.id.pgAd, R.id.placeholder);
        assertEquals(View.VISIBLE, yandex.getView().findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, yandex.getView().findViewById(R.id.error_screen).getVisibility());

        // Yandex answers no ad, then Appodeal has none: the player starts
        assertTrue(StandIn.pump(10_000, () -> player(video) != null));
        // One Appodeal switch shows that the queue reached its third kind before the player was
        // added.
        assertEquals(1, logs("", "switchAd: VideoAdAppodeal"));
        // The Yandex fragment is removed once its step is over.
        assertNull(video.getSupportFragmentManager().findFragmentByTag(YandexAdFragment.TAG));
        // unpaid: the banner block shows
        assertShown(true, video, R.id.adBlock, R.id.adView);
    }

    @Test
    public void adSeenToTheEndEndsTheQueueAndBlocksTheNextQueue() throws Exception {
        Activity channels = startAsNewUser();
        VideoViewActivity video = open(channels, FREE);
        stepToYandexAd(video);
        // Reporting COMPLETE, as if the ad had been watched to its end, ends the queue at once.
        video.onAfterAdVideo(YandexAdFragment.ReasonAfterAdVideo.COMPLETE);
        assertTrue(StandIn.pump(10_000, () -> player(video) != null));
        assertEquals("no entry after a seen ad", 0, logs("", "switchAd: VideoAdAppodeal"));
        // A seen ad turns on the shared preroll block.
        assertTrue(AdVideoBlocking.getAllAdInstance().isBlockRequestPreroll());

        // A second free channel opened under the block shows no ad UI, and the request count stays
        // at the single one from the first channel.
        VideoViewActivity next = open(channels, OTHER_FREE);
        assertShown(false, next, R.id.adUiContainer);
        assertTrue(StandIn.pump(10_000, () -> player(next) != null));
        assertEquals("no new ad request while blocked", 1, logs("ima event", "requestAds"));
    }

    @Test
    public void pastTelecastRunsTheArchiveQueueBeforeTheArchive() throws Exception {
        VideoViewActivity video = open(startAsNewUser(), FREE);
        assertTrue(StandIn.pump(10_000, () -> player(video) != null));
        final Channel channel = Channels.getInstance().getChannels().get(FREE);
        // Yesterday is the date one position before today's in the channel's date list; if today
        // sits at position p, yesterday is the date at p - 1. Its telecast at index 0 must be
        // loaded before showEpg can play it.
        final long yesterday = channel.getDateTlsPrgByPos(channel.getPosTlsPrgByDate(DayData.getInstance().getCurDay().longValue()) - 1);
        assertTrue(StandIn.pump(10_000, () -> channel.getTelecast(yesterday, 0) != null));

        // Choosing a past telecast runs the archive queue: a second IMA request, then a second
        // Appodeal switch, since the archive queue has no Yandex step.
        video.showEpg(yesterday, 0);
        assertShown(true, video, R.id.adUiContainer, R.id.pgAd);
        assertEquals(2, logs("ima event", "requestAds"));
        assertTrue(StandIn.pump(10_000, () -> player(video) != null && logs("", "switchAd: VideoAdAppodeal") == 2));
        // The path must lie in the channel's archive, where stream names begin with "index-".
        assertTrue(video.getPath(), video.getPath().startsWith(channel.getArchivePath() + "index-"));
    }

    @Test
    @Config(qualifiers = "land")
    public void tvModeInLandscapeGoesFullscreenAndSkipsTheQueueOnce() throws Exception {
        Activity channels = startAsNewUser();
        // TV mode is stored in the default preferences before the first channel opens; the test
        // runs in landscape through the "land" qualifier.
        PreferenceManager.getDefaultSharedPreferences(channels).edit()
                .putBoolean(channels.getString(R.string.pref_key_mode_tv), true).commit();
        final VideoViewActivity first = open(channels, FREE);
        assertTrue(StandIn.pump(10_000, () -> player(first) != null));
        // The request count after the first channel, which ran its queue as usual.
        int requests = logs("ima event", "requestAds");

        VideoViewActivity video = open(channels, OTHER_FREE);
        // The second channel opens in fullscreen with no ad container or banner. It adds its
        // player without a new request, and isNoShowAdFirstTime is then false, so the skip is used
        // up.
        assertTrue(video.isFullscreenState());
        assertShown(false, video, R.id.adUiContainer, R.id.adBlock);
        assertTrue(StandIn.pump(10_000, () -> player(video) != null));
        assertEquals(requests, logs("ima event", "requestAds"));
        assertFalse("skipped once", VideoAdsPrefs.getInstance().isNoShowAdFirstTime());
    }

    @Test
    public void appodealOrientationMustSuitTheScreen() throws Exception {
        Activity channels = startAsNewUser();
        // Only created, which is enough to call isSuitableApdOrient on it.
        VideoViewActivity port = StandIn.track(Robolectric.buildActivity(VideoViewActivity.class, clickChannel(channels, FREE))).create().get();
        // In portrait, a portrait or undefined orientation suits, and landscape does not.
        assertTrue(suitable(port, Configuration.ORIENTATION_PORTRAIT));
        assertTrue(suitable(port, Configuration.ORIENTATION_UNDEFINED));
        assertFalse(suitable(port, Configuration.ORIENTATION_LANDSCAPE));

        // "+land" adds landscape to the current qualifiers, so the next activity is made in
        // landscape and the rule mirrors.
        RuntimeEnvironment.setQualifiers("+land");
        VideoViewActivity land = StandIn.track(Robolectric.buildActivity(VideoViewActivity.class, clickChannel(channels, FREE))).create().get();
        assertTrue(suitable(land, Configuration.ORIENTATION_LANDSCAPE));
        assertTrue(suitable(land, Configuration.ORIENTATION_UNDEFINED));
        assertFalse(suitable(land, Configuration.ORIENTATION_PORTRAIT));
    }

    @Test
    public void skipTimeIsReadableOnlyWhereThePlaylistTurnsSkippingOn() throws Exception {
        StandIn.startApp();
        // Positions follow the live order checked at startup: IMA at index 0 and Yandex at index
        // 1.
        VideoAdImaSdk ima = (VideoAdImaSdk) VideoAdsPrefs.getInstance().getOnlAdsQueue()[0];
        VideoAdYandexSdk yandex = (VideoAdYandexSdk) VideoAdsPrefs.getInstance().getOnlAdsQueue()[1];
        // The skip time of 5 comes from the playlist for both live kinds.
        assertEquals(5, ima.getOurSkipTime().get());
        assertEquals(5, yandex.getOurSkipTime().get());
        final VideoAdImaSdk archiveIma = (VideoAdImaSdk) VideoAdsPrefs.getInstance().getArchAdsQueue()[0];
        // The archive IMA ad has skipping off, and then its skip time cannot be read: asking for
        // it throws IllegalStateException.
        assertFalse(archiveIma.getSkipAlwaysEnabled());
        assertThrows(IllegalStateException.class, archiveIma::getOurSkipTime);
    }

    /** Starts the app as a new user would: no ad seen yet and no fullscreen kept from an earlier test. */
    private static Activity startAsNewUser() throws Exception {
        Activity channels = StandIn.startApp();
        asInANewProcess();
        ShadowLog.clear();
        return channels;
    }

    private static void asInANewProcess() {
        // Both blockers get startBlocking(0), which leaves the next queue free to run, as the
        // first test shows.
        AdVideoBlocking.getAllAdInstance().startBlocking(0);
        AdVideoBlocking.getApdInstance().startBlocking(0);
        VideoViewActivity.fullscreen_state = false;
        VideoViewActivity.selectedModeTV = false;
    }

    /** Taps the channel's row in the all-channels tab and returns the intent that the app starts. */
    static Intent clickChannel(Activity channels, long id) throws Exception {
        // The list is taken from whichever added fragment is a ChannelsFragment.
        ListView list = null;
        for (Fragment f : ((FragmentActivity) channels).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChannelsFragment) list = f.getView().findViewById(R.id.listView);
        }
        final ListView rows = list;
        // Rows can arrive after the fragment is shown, so this waits for at least one.
        assertTrue(StandIn.pump(5_000, () -> rows.getCount() > 0));
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by adapter item id, which here is the channel id, so the tap does
            // not depend on row order.
            if (rows.getItemIdAtPosition(i) == id) {
                shadowOf(rows).performItemClick(i);
                // The intent is returned unstarted, so the caller builds the activity itself.
                return shadowOf(channels).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for channel " + id);
    }

    /** Opens the channel and brings VideoViewActivity to resumed, leaving what it posted unrun. */
    private static VideoViewActivity open(Activity channels, long id) throws Exception {
        // postCreate(null) is called explicitly because create() on an ActivityController does not
        // run it.
        return StandIn.track(Robolectric.buildActivity(VideoViewActivity.class, clickChannel(channels, id)))
                .create().start().postCreate(null).resume().get();
    }

    /** Runs the main looper a task at a time until the Yandex ad fragment is resumed. */
    private static YandexAdFragment stepToYandexAd(VideoViewActivity video) {
        // At most 200 single tasks. runOneTask runs one posted main-looper task, so stepping stops
        // as soon as the fragment is resumed, before later steps of the queue run.
        for (int i = 0; i < 200; i++) {
            Fragment f = video.getSupportFragmentManager().findFragmentByTag(YandexAdFragment.TAG);
            if (f != null && f.isResumed()) return (YandexAdFragment) f;
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("no Yandex ad");
    }

    private static Fragment player(VideoViewActivity video) {
        Fragment f = video.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG);
        // A fragment found by tag counts only once it is added.
        return f != null && f.isAdded() ? f : null;
    }

    private static void assertShown(boolean shown, Activity activity, int... ids) {
        for (int id : ids) {
            // The view's resource entry name is the message, so a failure names the view.
            assertEquals(activity.getResources().getResourceEntryName(id), shown,
                    activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static int logs(String tag, String message) {
        int n = 0;
        // Only entries whose message matches exactly are counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    private static boolean suitable(VideoViewActivity video, int apdOrient) throws Exception {
        // isSuitableApdOrient is private, so it is called through reflection; the cast unboxes the
        // Boolean it returns.
        Method m = VideoViewActivity.class.getDeclaredMethod("isSuitableApdOrient", int.class);
        m.setAccessible(true);
        return (boolean) m.invoke(video, apdOrient);
    }
}
