/*
 * Plays an HLS stream through an ExoPlayer SimpleExoPlayer inside a fragment and connects the
 * shared video controller view to that player through CustomMediaPlayerControl. onCreateView
 * builds the view, the HTTP data source factory, the scale and aspect callbacks and two listeners.
 * onStart registers those listeners, onResume builds and prepares the player, onPause releases it
 * and onStop unregisters the listeners. Because the player is rebuilt on every resume, the window
 * and position it reached survive in playerWindow, playerPosition and shouldRestorePosition, which
 * are also kept in the saved-instance bundle. Track changes send a bitrate index set to the
 * controller, and a bitrate picked there returns through the BitrateQuality observer as a fixed
 * track override.
 */
package com.valsarex.limeiptw.VideoPlayer.ExoVideoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valsarex.limeiptw.AspectRatioSettings;
import com.valsarex.limeiptw.Data.Telecast;
import com.valsarex.limeiptw.DateClass;
import com.valsarex.limeiptw.Preferences.CropAndAsceptPlayer;
import com.valsarex.limeiptw.R;
import com.valsarex.limeiptw.VideoPlayer.BitrateQuality;
import com.valsarex.limeiptw.VideoPlayer.CropSettings;
import com.valsarex.limeiptw.VideoPlayer.IVideoControllerView;
import com.valsarex.limeiptw.VideoPlayer.VideoControllerView;
import com.valsarex.limeiptw.VideoPlayer.VideoPlayerFragment;
import com.valsarex.limeiptw.VideoViewActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as the player's event listener in preparePlayer; root, playerPosition,
 * mediaController, mediaPlayerControl, iVideoViewActData and PLAYER_POSITION are inherited from
 * the superclass.
 */
public class ExoVideoPlayerFragment extends VideoPlayerFragment implements ExoPlayer.EventListener {
    /**
     * Static, so every instance of this fragment shares one meter and its bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private BandwidthMeter bandwidthMeter;
    /**
     * Used only by selectBitrate to pin playback to a single track instead of adaptive switching.
     */
    private final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    private TrackSelection.Factory adaptiveTrackSelectionFactory;
    private DefaultTrackSelector trackSelector;

    /**
     * Window index captured in releasePlayer and used to seek when a new player is built.
     */
    private int playerWindow;
    protected static final String SHOULD_RESTORE_POSITION = "SHOULD_RESTORE_POSITION";
    /**
     * Set true by releasePlayer only for non-dynamic windows, and by onPlayerError; playVideo
     * clears it.
     */
    protected boolean shouldRestorePosition;
    private SimpleExoPlayer player;

    /**
     * Last index set handed to the controller by onTracksChanged.
     */
    private int[] bitrateSetBitrate = null;
    /**
     * True once a new player is built, after an error or on playVideo; preparePlayer clears it
     * after calling prepare.
     */
    private boolean playerNeedsSource;
    private boolean playerNeedsPrepare;

    private MappingTrackSelector.SelectionOverride override;
    /**
     * Track group array from the last renderer in onTracksChanged that had a group with two or
     * more tracks; selectBitrate needs it for its override.
     */
    private TrackGroupArray trackGroups;
    private SimpleExoPlayerView simpleExoPlayerView;
    private MappingTrackSelector.MappedTrackInfo trackInfo;

    /**
     * One-shot flag, armed by preparePlayer and cleared on the next ready state, so the controller
     * refreshes its time display once per prepare.
     */
    private boolean updateCurrentTimeOnReadyVideo;
    private VideoViewActivity.IChangeTlsPlayedReceiver iChangeTlsPlayedReceiver;

    private Observer observer;
    private CropAndAsceptPlayer cropAndAsceptPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exo_video_player, container, false);
        root = rootView.findViewById(R.id.root);

        // This meter drives adaptive track selection, and the HTTP data source reports its
        // transfers to the same meter.
        bandwidthMeter = BANDWIDTH_METER;
        // The user agent is built from the app context plus the given application name, and the
        // same static meter is passed in so transfers update the shared estimate.
        mediaDataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(getContext(), "ExoPlayerDemo"),
                BANDWIDTH_METER);

        // Created on the thread running onCreateView and given to HlsMediaSource as its event
        // handler, with no listener attached.
        mainHandler = new Handler();

        simpleExoPlayerView = root.findViewById(R.id.player_view);

        CropSettings.IScaleSettings iScaleSettings = new CropSettings.IScaleSettings() {
            @Override
            public void setScaleMode(int mode) {
                // maps the stored crop setting to the player view's resize mode
                int resizeMode;
                // Raw values: stored 0 gives resize mode 1, 1 gives 2, and any other value gives
                // 0.
                switch (mode) {
                    case 0:
                        resizeMode = 1;
                        break;

                    case 1:
                        resizeMode = 2;
                        break;

                    default:
                        resizeMode = 0;
                        break;
                }

                simpleExoPlayerView.setResizeMode(resizeMode);
            }

            @Override
            public int getScaleMode() {
                return CropAndAsceptPlayer.getInstance().getCrop();
            }
        };

        AspectRatioSettings.IAspectRatioSettings iAspectRatioSettings = new AspectRatioSettings.IAspectRatioSettings() {
            @Override
            public void setAspectRatioMode(int mode) {
                float aspectRatio;
                // Mode 0 passes 0.0, mode 1 about 1.333, mode 2 about 1.778, and any other mode
                // uses the ratio supplied by the activity data.
                switch (mode) {
                    case 0:
                        aspectRatio = 0.0f;
                        break;

                    case 1:
                        aspectRatio = 4.0f / 3.0f;
                        break;

                    case 2:
                        aspectRatio = 16.0f / 9.0f;
                        break;

                    default:
                        aspectRatio = iVideoViewActData.getAspectRatio();
                        break;
                }
                simpleExoPlayerView.setAspectRatio(aspectRatio);
            }

            @Override
            public int getAspectRatioMode() {
                return CropAndAsceptPlayer.getInstance().getAscept();
            }
        };

        // The controller receives both callback objects so its menus can read the stored setting
        // and apply a new one.
        mediaController = new VideoControllerView(getContext(), defaultControllerTimeout, iScaleSettings, iAspectRatioSettings);

        mediaController.setAnchorView(root);
        mediaController.setIconAtFlSState(iVideoViewActData.isFullscreenState());

        // Applying the stored ratio and crop here makes the view start with the saved settings
        // before the controller menus are used.
        cropAndAsceptPlayer = CropAndAsceptPlayer.getInstance();
        iAspectRatioSettings.setAspectRatioMode(cropAndAsceptPlayer.getAscept());
        iScaleSettings.setScaleMode(cropAndAsceptPlayer.getCrop());

        // The callback may arrive on a worker thread, so the controller update is posted to the
        // main looper; the duration text is shown only when the channel has a programme and a
        // non-null duration, otherwise it is cleared to the none state.
        iChangeTlsPlayedReceiver = new VideoViewActivity.IChangeTlsPlayedReceiver() {
            @Override
            @WorkerThread
            public void callback() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoControllerView)mediaController).setDurationOnPlayer();
                        Integer duration = null;
                        if (iVideoViewActData.channelWithTvProgram()) {
                            duration = iVideoViewActData.getTlsPlayedDuration();
                        }
                        if (duration != null) {
                            mediaController.setDurationTextValue(duration);
                        } else
                            mediaController.setDurationTextNone();
                    }
                });
            }
        };

        // The notify argument is unboxed as an Integer, so it must be a non-null Integer track
        // index.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object bitrate) {
                selectBitrate((Integer) bitrate);
            }
        };

        return rootView;
    }

    private void onShown() {
      preparePlayer(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with deleteObserver in onStop, so bitrate changes reach only a started fragment.
        BitrateQuality.getInstance().addObserver(observer);
        iVideoViewActData.addChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShown();
    }

    @Override
    public void onStop() {
        // Removal mirrors the registrations in onStart, so a stopped fragment no longer receives
        // bitrate or telecast callbacks.
        BitrateQuality.getInstance().deleteObserver(observer);
        super.onStop();

        if (iChangeTlsPlayedReceiver != null)
            iVideoViewActData.removeChangeTlsPlayedReceiver(iChangeTlsPlayedReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here is what records the window and position that the next onResume restores.
        releasePlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(PLAYER_POSITION, playerPosition);
        outState.putBoolean(SHOULD_RESTORE_POSITION, shouldRestorePosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start the position is TIME_UNSET, so any later restore would seek to the
        // window's default position.
        if (savedInstanceState != null) {
            shouldRestorePosition = savedInstanceState.getBoolean(SHOULD_RESTORE_POSITION);
            playerPosition = savedInstanceState.getLong(PLAYER_POSITION);
        } else {
            playerPosition = C.TIME_UNSET;
        }
    }

    private void preparePlayer(boolean playWhenReady) {
        // A player is built only when none exists, which after onPause is on each resume;
        // otherwise the existing one is reused.
        if (player == null) {
            adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            player.addListener(this);
            simpleExoPlayerView.setPlayer(player);

            // Example: after release at 42,000 ms in a seekable window 0, this seeks to 42,000 ms;
            // a non-seekable window saved TIME_UNSET and goes to the default position instead.
            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            // A fresh control object is attached whenever a player is built, and its methods read
            // the current player field.
            mediaPlayerControl = new CustomMediaPlayerControl();
            mediaController.setICustomMediaPlayerControl(mediaPlayerControl);

            playerNeedsSource = true;
        }

        player.setPlayWhenReady(true);
        if (playerNeedsSource) {
            // The stream path comes from the activity data; passing a null listener means source
            // events go nowhere.
            MediaSource mediaSource = new HlsMediaSource(Uri.parse(iVideoViewActData.getPath()),
                    mediaDataSourceFactory, mainHandler, null);
            player.prepare(mediaSource);
            playerNeedsSource = false;
        }
        // Runs on every call, even when no new source was prepared, so the controller's live state
        // and duration follow the current telecast.
        mediaController.setLiveState(iVideoViewActData.isTlsOnline(), iVideoViewActData.isFullscreenState());
        ((VideoControllerView) mediaController).setDurationOnPlayer();
        if (iVideoViewActData.channelWithTvProgram()) {
            Integer duration = iVideoViewActData.getTlsPlayedDuration();
            if (duration != null)
                mediaController.setDurationTextValue(duration);
        }

        updateCurrentTimeOnReadyVideo = true;
    }

    private void selectBitrate(int position) {
        // The position is used directly as a track index inside group 0 of renderer 0; for
        // example, 2 pins track 2 of that group.
        override = new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, 0, position);

        trackSelector.setSelectionOverride(0, trackGroups, override);
    }

    private class CustomMediaPlayerControl implements IVideoControllerView.ICustomMediaPlayerControl {
        @Override
        public void changePosition(SeekBar seekBar) {
            if (!iVideoViewActData.isTlsOnline()) {
                try {
                    // Maps the seek bar's seconds onto stream milliseconds: progress 600 of a
                    // 3600-second programme on a 3,600,000 ms stream gives 600,000 * 3,600,000 /
                    // 3,600,000 = 600,000 ms. Live telecasts are not seeked, and any exception
                    // leaves the position unchanged.
                    player.seekTo((int) ((float) (seekBar.getProgress() * 1_000) * player.getDuration() / (getDuration() * 1_000)));
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void onClickFullscreen() {
            // The icon is refreshed after toggling so it matches the new fullscreen state.
            iVideoViewActData.onToggleFullscreen();
            if (mediaController != null)
                mediaController.setIconAtFlSState(iVideoViewActData.isFullscreenState());
        }

        @Override
        public void start() {
            // Play and pause only flip playWhenReady; the prepared source is kept.
            player.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // Programme length in seconds, or 0 when the channel has no programme or no played
            // duration is known.
            Integer durationSeconds = null;
            if (iVideoViewActData.channelWithTvProgram()) {
                durationSeconds = iVideoViewActData.getTlsPlayedDuration();
            }
            return durationSeconds != null ? durationSeconds : 0;
        }

        @Override
        public int getCurrentPosition() {
            // Live: seconds since the telecast began by Moscow time, e.g. begin 20:00:00 and now
            // 20:15:30 gives 930. Recorded: whole player seconds scaled by programme seconds over
            // stream seconds, e.g. 90,500 ms becomes 90, and with 3600 programme seconds on a
            // 7200-second stream that is 45. Without a programme, or if the calculation throws,
            // the result is 0.
            int rezultSeconds = 0;
            if (iVideoViewActData.channelWithTvProgram()) {
                if (iVideoViewActData.isTlsOnline()) {
                    Telecast telecast = iVideoViewActData.getTlsPlayed();
                    if (telecast != null) {
                        rezultSeconds = (int) ((DateClass.getMoscowTime().getTimeInMillis() - telecast.getBeginTime().getTimeInMillis()) / 1_000);
                    }
                } else {
                    try {
                        // The first division is on longs, so the player position is cut to whole
                        // seconds before scaling and ceil then rounds the scaled value up.
                        rezultSeconds = (int) Math.ceil(player.getCurrentPosition() / 1_000 * ((float) getDuration() / (player.getDuration() / 1_000)));
                    } catch (Exception ex) {
                    }
                }
            }

            return rezultSeconds;
        }

        @Override
        public void seekTo(int pos) {
            // Unlike changePosition, the value goes to the player unchanged as milliseconds.
            player.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // The null check lets the controller ask before a player exists or after release.
            return player != null && player.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return player.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }
    }

    /**
     * Records where playback stood before freeing the player: dynamic windows leave
     * shouldRestorePosition false, and non-seekable ones save TIME_UNSET. Any exception thrown
     * here is swallowed.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                shouldRestorePosition = false;
                Timeline timeline = player.getCurrentTimeline();
                if (timeline != null) {
                    playerWindow = player.getCurrentWindowIndex();
                    Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
                    if (!window.isDynamic) {
                        shouldRestorePosition = true;
                        playerPosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                    }
                }
                player.release();
                player = null;
                // Dropping the selector ties it to the released player; preparePlayer builds a new
                // pair.
                trackSelector = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
                                     int playbackState) {
        // ENDED hands completion to the activity data; READY refreshes time text and seek bar and
        // shows the controller only on the first ready state after a prepare.
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                iVideoViewActData.OnCompleteVideo();
                break;

            case ExoPlayer.STATE_READY:
                if (updateCurrentTimeOnReadyVideo) {
                    ((VideoControllerView) mediaController).updateCurrentTimeText();
                    ((VideoControllerView) mediaController).updateCurrentTimeSeekBar();
                    controllerShow();
                    updateCurrentTimeOnReadyVideo = false;
                }
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Reads the selector's mapped info rather than the parameter, and walks every renderer and
        // group; groups of one track are skipped. Two tracks give {0, 2} and four or more give {0,
        // 1, 2, 3}. The controller is updated for each qualifying group, so the last one wins.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                if (trackGroupArray.length > 0) {
                    for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                        int bitrateQuality = trackGroup.length;

                        if (bitrateQuality <= 1)
                            continue;

                        if (bitrateQuality == 2) {
                            bitrateSetBitrate = new int[] { 0, 2 };
                        } else if (bitrateQuality == 3) {
                            bitrateSetBitrate = null;
                            for (int i = 0; i < bitrateQuality; i++) {
                                // A three-track group with any track 720 px or taller gives {0, 1,
                                // 3}. Otherwise it falls back to {0, 1, 2}.
                                if (getTrackHeight(trackGroup.getFormat(i)) > 719) {
                                    bitrateSetBitrate = new int[] { 0, 1, 3 };
                                    break;
                                }
                            }
                            if (bitrateSetBitrate == null)
                                bitrateSetBitrate = new int[] { 0, 1, 2 };
                        } else {
                            bitrateSetBitrate = new int[] { 0, 1, 2, 3 };
                        }
                        // The whole renderer's array is stored, not the group, and selectBitrate
                        // always targets group 0 with renderer index 0.
                        this.trackGroups = trackGroupArray;
                        mediaController.BitrateSetting(bitrateSetBitrate);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player still exists here, so preparePlayer only prepares a new source; the restore
        // seek there runs only when a new player is built.
        shouldRestorePosition = true;
        playerNeedsSource = true;
        onShown();
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    private Integer getTrackHeight(Format format) {
        // Unknown height counts as 0, so it never reaches the 720 px test in onTracksChanged.
        return format.height == Format.NO_VALUE ? 0 : format.height;
    }

    @Override
    public void playVideo() {
        // Forces a new source from the current path without restoring a position, reusing the
        // player if one exists.
        shouldRestorePosition = false;
        playerNeedsSource = true;
        onShown();
    }
}
