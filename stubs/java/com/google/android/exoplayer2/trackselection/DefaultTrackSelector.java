// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the app's track selector.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends MappingTrackSelector {
    /** The factory goes unused: the stand-in renders nothing, so it selects nothing adaptively. */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
