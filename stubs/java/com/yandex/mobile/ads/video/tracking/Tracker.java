// Stand-in for Yandex video ads (not served by any registry): logs each tracking event with android.util.Log instead of calling its URLs.
package com.yandex.mobile.ads.video.tracking;

import android.content.Context;
import android.util.Log;

import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.VideoAd;

public class Tracker {
    public Tracker(Context context) {
    }

    public void setErrorListener(ErrorListener errorListener) {
    }

    public void trackCreativeEvent(Creative creative, String eventName) {
        Log.d("Tracker", "creative event " + eventName);
    }

    public void trackAdEvent(VideoAd videoAd, String eventName) {
        Log.d("Tracker", "ad event " + eventName);
    }

    public interface ErrorListener {
        void onTrackingError(VideoAdError error);
    }
}
