// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): one variant stream of an HLS master playlist.
package com.google.android.exoplayer2;

public final class Format {
    /** A value the playlist does not give. */
    public static final int NO_VALUE = -1;

    /** Height in pixels (RESOLUTION), or NO_VALUE. */
    public final int height;

    public Format(int height) {
        this.height = height;
    }
}
