// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the renderers' selections; nothing is rendered, so it holds none.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
