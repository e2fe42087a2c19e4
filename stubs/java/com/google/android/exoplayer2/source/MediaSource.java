// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): a source the stand-in player can read.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {
    /** Reads the source (blocking, so off the main thread): returns its tracks and fills window. */
    TrackGroupArray load(Timeline.Window window) throws IOException;
}
