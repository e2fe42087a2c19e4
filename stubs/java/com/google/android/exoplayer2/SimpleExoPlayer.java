// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): reads the source's playlist, reports its tracks and goes READY; it decodes and draws nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final MappingTrackSelector trackSelector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Null until a prepared source has been read. */
    private Timeline timeline;
    private long durationMs = C.TIME_UNSET;
    private int windowIndex;
    /** The position at positionRealtimeMs; it runs on with the clock while playing. */
    private long positionMs;
    private long positionRealtimeMs;
    /** Counts prepare and release calls: a read reports only if none came after it. */
    private int generation;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Reads the source off the main thread, then reports its timeline and tracks and goes READY. */
    public void prepare(final MediaSource mediaSource) {
        final int prepared = ++generation;
        timeline = null;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            Timeline.Window window = new Timeline.Window();
            TrackGroupArray trackGroups = null;
            IOException error = null;
            try {
                trackGroups = mediaSource.load(window);
            } catch (IOException e) {
                error = e;
            }
            final TrackGroupArray loadedGroups = trackGroups;
            final IOException loadError = error;
            mainHandler.post(() -> {
                if (prepared != generation) return;
                if (loadError != null) {
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) listener.onPlayerError(new ExoPlaybackException(loadError));
                    return;
                }
                timeline = new Timeline(window);
                durationMs = window.durationMs;
                for (EventListener listener : listeners) listener.onTimelineChanged(timeline, null);
                TrackSelectionArray selections = trackSelector.selectTracks(loadedGroups);
                for (EventListener listener : listeners) listener.onTracksChanged(loadedGroups, selections);
                setState(STATE_READY);
            });
        }, "ExoPlayer stand-in loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        keepPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (timeline != null) {
            for (EventListener listener : listeners) listener.onPositionDiscontinuity();
        }
    }

    /** Milliseconds from the window's start; it advances with the clock while READY and playing. */
    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == STATE_READY) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The window's length from its playlist's segments once it has ended, else C.TIME_UNSET. */
    public long getDuration() {
        return durationMs;
    }

    /** Nothing is buffered: no media is loaded beyond the playlists. */
    public int getBufferedPercentage() {
        return 0;
    }

    public int getAudioSessionId() {
        return C.AUDIO_SESSION_ID_UNSET;
    }

    /** Null until a prepared source has been read. */
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Stops the player: a read still running reports nothing, and no listener hears from it again. */
    public void release() {
        generation++;
        listeners.clear();
    }

    private void setState(int playbackState) {
        keepPosition();
        this.playbackState = playbackState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    private void keepPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }
}
