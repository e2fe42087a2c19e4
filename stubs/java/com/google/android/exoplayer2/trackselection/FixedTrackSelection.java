// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): fixed selection's factory, as named by a SelectionOverride.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {
    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
