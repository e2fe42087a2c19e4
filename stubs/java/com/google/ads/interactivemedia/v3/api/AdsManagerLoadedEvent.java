// Stand-in for the IMA SDK (not served by any registry): the event that hands over a loaded AdsManager; the stand-in never loads one.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
