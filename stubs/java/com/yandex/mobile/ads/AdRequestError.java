// Stand-in for Yandex Mobile Ads (not served by any registry): why a banner request failed.
package com.yandex.mobile.ads;

public class AdRequestError {
}
