// Stand-in for Yandex Mobile Ads (not served by any registry): a banner request.
package com.yandex.mobile.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
