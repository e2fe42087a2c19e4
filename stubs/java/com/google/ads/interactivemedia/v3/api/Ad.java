// Stand-in for the IMA SDK (not served by any registry): the ad being played; the stand-in never plays one.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    boolean isSkippable();

    double getDuration();
}
