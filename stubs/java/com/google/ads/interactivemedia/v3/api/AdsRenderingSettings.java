// Stand-in for the IMA SDK (not served by any registry): rendering settings that AdsManager.init takes.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    AdsRenderingSettings() {
    }
}
