// Stand-in for Yandex video ads (not served by any registry): receives the answer to a blocks-info or video-ad request.
package com.yandex.mobile.ads.video;

public interface RequestListener<T> {
    void onSuccess(T result);

    void onFailure(VideoAdError error);
}
