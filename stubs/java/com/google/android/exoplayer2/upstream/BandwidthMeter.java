// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): the type of a bandwidth estimate's source.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
