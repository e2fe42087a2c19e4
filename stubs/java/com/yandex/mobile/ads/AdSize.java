// Stand-in for Yandex Mobile Ads (not served by any registry): the banner sizes that the app sets.
package com.yandex.mobile.ads;

public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();
    public static final AdSize BANNER_320x100 = new AdSize();

    private AdSize() {
    }
}
