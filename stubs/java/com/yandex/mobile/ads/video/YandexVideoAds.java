// Stand-in for Yandex video ads (not served by any registry): the entry class that the app extends; requests go through a.b.
package com.yandex.mobile.ads.video;

public class YandexVideoAds {
}
