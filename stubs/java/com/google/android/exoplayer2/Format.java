// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): one variant stream of an HLS master playlist.
package com.google.android.exoplayer2;

public final class Format {
    /** A value the playlist does not give. */
    public static final int NO_VALUE = -1;

    /** Peak bitrate in bits per second (BANDWIDTH), or NO_VALUE. */
    public final int bitrate;
    /** Size in pixels (RESOLUTION), or NO_VALUE. */
    public final int width;
    public final int height;

    public Format(int bitrate, int width, int height) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }
}
