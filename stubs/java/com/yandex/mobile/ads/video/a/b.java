// Stand-in for Yandex video ads (not served by any registry): the request dispatcher; every request answers "no ads" through its listener on the main looper.
package com.yandex.mobile.ads.video.a;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.video.BlocksInfoRequest;
import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.VideoAdRequest;

public class b {
    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public void a(BlocksInfoRequest request) {
        fail(request.getRequestListener());
    }

    public void a(VideoAdRequest request) {
        fail(request.getRequestListener());
    }

    private static void fail(final RequestListener<?> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(VideoAdError.createNoAdsError());
            }
        });
    }
}
