// Stand-in for the IMA SDK (not served by any registry): SDK settings; only the language is set.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language;

    ImaSdkSettings() {
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
