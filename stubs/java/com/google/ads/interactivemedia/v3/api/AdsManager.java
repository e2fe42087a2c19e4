// Stand-in for the IMA SDK (not served by any registry): plays loaded ads; the stand-in never loads one.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void init(AdsRenderingSettings settings);

    void start();

    void destroy();

    Ad getCurrentAd();
}
