// Stand-in for ExoPlayer 2 (a renderer; not rebuilt): a bandwidth meter; nothing here adapts to bandwidth, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
