/*
 * Plays an archive telecast in VideoViewActivity's player fragment under both player settings,
 * "exo" and "native", and works the controller as a user would. That covers button and panel
 * clicks, synthetic touch swipes, fullscreen and device turns. openChannel stores the player
 * preference, opens the first channel row and waits for the fragment's media control;
 * playYesterdaysFirstTelecast then leaves live mode. Crop, aspect and the static fullscreen flag
 * outlive an activity, so close() restores them after each test. With the native player the
 * shadowed VideoView never reports on its own, so the test fires its prepared, error and
 * completion listeners itself.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.valsarex.limeiptw.ChannelsFragment;
import com.valsarex.limeiptw.Preferences.CropAndAsceptPlayer;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.StandIn;
import com.valsarex.limeiptw.TelecastSwithFragment;
import com.valsarex.limeiptw.VideoViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player controls on yesterday's first telecast of channel 101 (free, archive), opened from its
 * row as a new user would, under each player setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @After
    public void close() {
        // Resets the static fullscreen flag and puts the singleton's crop and aspect, which the
        // exo test changes, back to 2 and 3.
        VideoViewActivity.fullscreen_state = false;
        CropAndAsceptPlayer.getInstance().setCrop(2);
        CropAndAsceptPlayer.getInstance().setAscept(3);
        StandIn.closeAll();
    }

    @Test
    public void exoPlayer() throws Exception {
        ActivityController<VideoViewActivity> controller = openChannel("exo");
        final VideoViewActivity live = controller.get();
        assertTrue(StandIn.pump(10_000, () -> shown(live)));
        assertEquals(View.GONE, ctl(player(live), R.id.cont_exoplayer).getVisibility()); // no seeking live
        playYesterdaysFirstTelecast(live, () -> shown(live));
        VideoPlayerFragment f = player(live);
        IVideoControllerView.ICustomMediaPlayerControl control = f.mediaPlayerControl;
        // 05:00:00 is a five-hour telecast, the same length the native test gives the shadowed
        // view.
        assertEquals("05:00:00", text(f, R.id.seek_stop));

        // The play button toggles, so the first click pauses, and the seek below starts from a
        // still position.
        ctl(f, R.id.mediacontrollerplay).performClick();
        assertFalse(control.isPlaying());
        SeekBar seekBar = ctl(f, R.id.seek_bar);
        int before = seekBar.getProgress();
        // The right button moves forward by 10. The seek bar and the control both count seconds,
        // so both rise by 10, the control within 1: from 120 to 130.
        ctl(f, R.id.mediacontrollerright).performClick();
        assertEquals(before + 10, seekBar.getProgress());
        assertEquals(before + 10, control.getCurrentPosition(), 1);
        ctl(f, R.id.mediacontrollerplay).performClick();
        assertTrue(control.isPlaying());

        // crop "По высоте" and aspect "4:3": the picture fills the player's height at 4:3
        choose(f, R.id.crop, R.id.crop_panel, "По высоте");
        choose(f, R.id.aspect_ratio, R.id.aspect_panel, "4:3");
        assertEquals("4:3", text(f, R.id.aspect_image));
        // In a 2000 by 1000 player, filling the height at 4:3 gives a height of 1000 and a width
        // of 1000 × 4 / 3 = 1333.
        assertPicture(f, 1333, 1000);

        // quality: a button for each of the stream's three variants; "Mid" is kept and set on the player
        assertEquals(3, ((ViewGroup) ctl(f, R.id.group_quality)).getChildCount());
        choose(f, R.id.quality_player, R.id.group_quality, "Mid");
        assertEquals("Mid", text(f, R.id.quality_image));
        // The choice is stored as 1 under "quality_state_bitrate", the same index that the track
        // selector's override then holds.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(live).getInt("quality_state_bitrate", -1));
        assertArrayEquals(new int[]{1}, selectedTracks(f));

        // volume: a swipe upwards over the picture, once the controller has gone
        AudioManager audio = (AudioManager) live.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The swipe is tried once the controller has hidden by itself.
        assertTrue(StandIn.pump(10_000, () -> !shown(live)));
        int[] at = new int[2];
        f.root.getLocationOnScreen(at);
        // The finger starts 5 pixels above the bottom centre of the player root on screen and
        // moves up by 60; a negative dy means upwards.
        swipe(live, at[0] + f.root.getWidth() / 2, at[1] + f.root.getHeight() - 5, -60);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        TextView indicator = f.root.findViewWithTag(VideoPlayerFragment.VOLUME_TAG);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The indicator shows the volume as a percentage of the maximum using integer division;
        // for example, 8 of 15 gives 800 / 15 = 53%.
        assertTrue(indicator.getText().toString().endsWith(
                audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%"));

        // fullscreen asks for landscape; turned, the screen has no header and programme and keeps the settings
        swipe(live, at[0] + f.root.getWidth() / 2, at[1] + f.root.getHeight() - 5, 0); // a tap shows the controller
        assertTrue(shown(live));
        ctl(f, R.id.mediacontrollerfullscreen).performClick();
        assertTrue(live.isFullscreenState());
        // Fullscreen only requests landscape; the configuration stays portrait until turn applies
        // the qualifier and recreates the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        // The recreated activity replaces the old one, so later checks use the returned instance
        // and its new player fragment.
        VideoViewActivity video = turn(controller, "+land");
        assertEquals(View.GONE, video.findViewById(R.id.headerVideo).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.programmLayout).getVisibility());
        f = player(video);
        // The picture size and the chosen quality survive the recreation.
        assertPicture(f, 1333, 1000);
        assertEquals("Mid", text(f, R.id.quality_image));
        assertArrayEquals(new int[]{1}, selectedTracks(f));

        // back leaves fullscreen: portrait asked for; turned, header and programme are back
        video.onBackPressed();
        assertFalse(video.isFullscreenState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        video = turn(controller, "+port");
        assertEquals(View.VISIBLE, video.findViewById(R.id.headerVideo).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.programmLayout).getVisibility());
    }

    /** The platform video view here is Robolectric's: the test reports what the device would (prepared, end, error). */
    @Test
    public void nativePlayer() throws Exception {
        final VideoViewActivity video = openChannel("native").get();
        // For the native player, the archive is playing once the shadowed VideoView's URI equals
        // the activity's path.
        playYesterdaysFirstTelecast(video, () -> video.getPath().equals(shadowOf(videoView(video)).getVideoURIString()));
        VideoPlayerFragment f = player(video);
        IVideoControllerView.ICustomMediaPlayerControl control = f.mediaPlayerControl;
        VideoView view = videoView(video);
        ShadowVideoView device = shadowOf(view);
        View spinner = f.root.findViewById(R.id.progress_bar);
        // The spinner stays up and the controller is not shown until the device reports prepared.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertFalse(shown(video));

        // 5 × 3600 × 1000 = 18 000 000 ms, five hours. It is set on the view and on a media player
        // prepared for the same URI, and that player is then handed to the view's prepared
        // listener.
        device.setDuration(5 * 3600 * 1000);
        MediaPlayer mp = deviceMediaPlayer(video, video.getPath(), 5 * 3600 * 1000);
        device.getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(shown(video));
        assertEquals("05:00:00", text(f, R.id.seek_stop));

        ctl(f, R.id.mediacontrollerplay).performClick();
        assertFalse(control.isPlaying());
        ctl(f, R.id.mediacontrollerplay).performClick();
        assertTrue(control.isPlaying());
        SeekBar seekBar = ctl(f, R.id.seek_bar);
        int before = seekBar.getProgress();
        ctl(f, R.id.mediacontrollerright).performClick();
        assertEquals(before + 10, seekBar.getProgress());
        // The view counts milliseconds and the control seconds: progress before + 10 is (before +
        // 10) × 1000 on the view.
        assertEquals((before + 10) * 1000, view.getCurrentPosition());
        assertEquals(before + 10, control.getCurrentPosition());

        // an error reloads the stream and plays on from the seek bar's place
        device.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(video.getPath(), device.getVideoURIString());
        // After the reload the position comes back from the seek bar, so it matches the position
        // from before the error.
        assertEquals(before + 10, seekBar.getProgress());
        assertEquals((before + 10) * 1000, view.getCurrentPosition());
        assertTrue(control.isPlaying());

        // the end of the stream loads it again
        device.getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, spinner.getVisibility());
        // Completion shows the spinner again while the stream reloads, and playback stays on.
        device.getOnCompletionListener().onCompletion(mp);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(control.isPlaying());

        ctl(f, R.id.mediacontrollerfullscreen).performClick();
        assertTrue(video.isFullscreenState());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
    }

    /** The controller anchored again keeps one one-second timer: the first one is cancelled. */
    @Test
    public void anchoringTheControllerAgainCancelsItsFirstTimer() throws Exception {
        // Runs once for each player setting, closing screens at the end of every round, because
        // @After runs only after the whole test.
        for (String player : new String[]{"exo", "native"}) {
            VideoPlayerFragment f = player(openChannel(player).get());
            // The private myTimer field is read through StandIn.field before the controller is
            // anchored again.
            final Timer first = (Timer) StandIn.field(f.mediaController, "myTimer");
            f.mediaController.setAnchorView(f.root);
            // A cancelled java.util.Timer throws IllegalStateException from schedule, so this
            // shows that setAnchorView cancelled the first timer.
            assertThrows(player, IllegalStateException.class, () -> first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
            StandIn.closeAll();
        }
    }

    /** Sets the player, starts the app and taps the first channel row (101); the player is added after the ad queue. */
    private static ActivityController<VideoViewActivity> openChannel(String player) throws Exception {
        // commit() writes the player setting synchronously, before startApp reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_player), player).commit();
        FragmentActivity channels = (FragmentActivity) StandIn.startApp();
        for (Fragment f : channels.getSupportFragmentManager().getFragments()) {
            // Row 0 is tapped in the list of whichever fragment is a ChannelsFragment.
            if (f instanceof ChannelsFragment) shadowOf((ListView) f.getView().findViewById(R.id.listView)).performItemClick(0);
        }
        ActivityController<VideoViewActivity> controller =
                StandIn.open(VideoViewActivity.class, shadowOf(channels).getNextStartedActivity());
        final VideoViewActivity video = controller.get();
        // Both the fragment and its media control must exist, so the 20 000 limit covers the ad
        // queue that runs before the player is added.
        assertTrue("player started", StandIn.pump(20_000, () -> player(video) != null && player(video).mediaPlayerControl != null));
        return controller;
    }

    private static VideoPlayerFragment player(VideoViewActivity video) {
        return (VideoPlayerFragment) video.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragment.TAG);
    }

    private static VideoView videoView(VideoViewActivity video) {
        return player(video).root.findViewById(R.id.surfaceView);
    }

    /** The media player that the device's video view prepares for the stream. */
    private static MediaPlayer deviceMediaPlayer(Context context, String uri, int durationMs) throws Exception {
        // The duration is registered with ShadowMediaPlayer for this data source. A MediaPlayer is
        // then given the same URI and prepared, so it is in the prepared state when handed to the
        // listeners.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(context, Uri.parse(uri));
        mp.prepare();
        return mp;
    }

    /** The controller is on the player. */
    private static boolean shown(VideoViewActivity video) {
        // Shown means the controller view is attached to a parent; it is detached when it hides.
        return player(video) != null && ((View) player(video).mediaController).getParent() != null;
    }

    private static <T extends View> T ctl(VideoPlayerFragment f, int id) {
        // Controls are looked up inside the media controller's own view, not the fragment root.
        return f.mediaController.getView().findViewById(id);
    }

    private static String text(VideoPlayerFragment f, int id) {
        return ((TextView) ctl(f, id)).getText().toString();
    }

    /** Selects yesterday's tab, taps its first telecast and waits until the player has it. */
    private static void playYesterdaysFirstTelecast(final VideoViewActivity video, final Callable<Boolean> played) throws Exception {
        TabLayout tabs = video.findViewById(R.id.tabs_days);
        // Yesterday is the tab just before the selected day: if the selected position is 7,
        // yesterday is 6.
        int yesterday = tabs.getSelectedTabPosition() - 1;
        tabs.getTabAt(yesterday).select();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // page for that tab is found in TelecastSwithFragment's child manager.
        final Fragment page = video.getSupportFragmentManager().findFragmentByTag(TelecastSwithFragment.TAG)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + yesterday);
        final ListView list = page.getView().findViewById(R.id.list_view);
        assertTrue("yesterday's programme", StandIn.pump(10_000, () -> list.getCount() > 0));
        shadowOf(list).performItemClick(0);
        // Success needs the activity out of live mode and the caller's check to hold.
        assertTrue("archive played", StandIn.pump(20_000, () -> !video.isTlsOnline() && played.call()));
    }

    /** Opens a controller panel and taps its button with the text. */
    private static void choose(VideoPlayerFragment f, int button, int panel, String text) {
        ctl(f, button).performClick();
        ViewGroup buttons = ctl(f, panel);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each button whose text matches exactly is clicked; the panel must close after the
            // choice.
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) buttons.getChildAt(i).performClick();
        }
        assertEquals(View.GONE, buttons.getVisibility());
    }

    /** The picture's size in a 2000 x 1000 player. */
    private static void assertPicture(VideoPlayerFragment f, int width, int height) {
        View picture = ((ViewGroup) f.root.findViewById(R.id.player_view)).getChildAt(0);
        // EXACTLY specs fix the bounds at 2000 by 1000, so the picture view's own measuring
        // decides its size inside them.
        picture.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(width, picture.getMeasuredWidth());
        assertEquals(height, picture.getMeasuredHeight());
    }

    /** The tracks that the player's track selector is told to use for the stream's variants, or null. */
    private static int[] selectedTracks(VideoPlayerFragment f) throws Exception {
        MappingTrackSelector selector = (MappingTrackSelector) StandIn.field(f, "trackSelector");
        // The override for renderer 0 is looked up with the track groups currently mapped to that
        // renderer.
        MappingTrackSelector.SelectionOverride override =
                selector.getSelectionOverride(0, selector.getCurrentMappedTrackInfo().getTrackGroups(0));
        return override == null ? null : override.tracks;
    }

    /** A finger down at (x, y) on the screen, moved by dy (0: a tap). */
    private static void swipe(FragmentActivity activity, float x, float y, float dy) throws Exception {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of dy / 4 each, 20 ms apart, then an up at 100 ms: with dy -60 the finger
        // rises 15 pixels a step, and with 0 it never moves, which is a tap.
        for (int step = 1; step <= 4; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        StandIn.pump(0, () -> true);
    }

    /** Turns the device as the activity asked: Android makes the activity anew, and its player is shown again. */
    private static VideoViewActivity turn(ActivityController<VideoViewActivity> controller, String orientation) throws Exception {
        // setQualifiers with "+land" or "+port" changes the configuration, and recreate then
        // destroys the activity and builds a new one, so the caller must use the returned
        // instance.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.recreate();
        final VideoViewActivity video = controller.get();
        assertTrue("player after turning", StandIn.pump(20_000, () -> shown(video)));
        return video;
    }
}
