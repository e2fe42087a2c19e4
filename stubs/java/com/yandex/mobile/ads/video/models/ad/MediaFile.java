// Stand-in for Yandex video ads (not served by any registry): a media file of a creative; the stand-in never delivers one.
package com.yandex.mobile.ads.video.models.ad;

public interface MediaFile {
    String getId();

    String getUri();

    String getMimeType();

    int getWidth();

    int getHeight();

    int getBitrate();
}
