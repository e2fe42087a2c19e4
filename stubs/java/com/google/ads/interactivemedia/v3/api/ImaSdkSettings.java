// Stand-in for the IMA SDK (not served by any registry): SDK settings; the language that the app sets goes unused.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    ImaSdkSettings() {
    }

    public void setLanguage(String language) {
    }
}
