// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the type of EventListener.onPlaybackParametersChanged; the stand-in never changes them.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
