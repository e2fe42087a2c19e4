// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the type of a track selection and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
