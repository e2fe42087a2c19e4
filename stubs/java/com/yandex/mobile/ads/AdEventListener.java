// Stand-in for Yandex Mobile Ads (not served by any registry): the banner callbacks that the app implements.
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError adRequestError);

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
