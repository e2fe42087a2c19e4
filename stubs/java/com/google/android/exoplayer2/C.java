// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): constants that the app and the stand-in player use.
package com.google.android.exoplayer2;

public final class C {
    /** An unknown or unset time. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** No audio session: the stand-in plays no sound. */
    public static final int AUDIO_SESSION_ID_UNSET = 0;

    private C() {
    }
}
