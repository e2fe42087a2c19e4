// Stand-in for Yandex video ads (not served by any registry): a creative of a video ad; the stand-in never delivers one.
package com.yandex.mobile.ads.video.models.ad;

import java.util.List;

public interface Creative {
    int getDurationMillis();

    String getClickThroughUrl();

    List<MediaFile> getMediaFiles();
}
