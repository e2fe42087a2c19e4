// Stand-in for the IMA SDK (not served by any registry): a playback position and duration in milliseconds; the stand-in reads neither.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
