// Stand-in for Yandex video ads (not served by any registry): a request for the video ads of one block.
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

import java.util.List;

public class VideoAdRequest {
    private final Context context;
    private final RequestListener<List<VideoAd>> requestListener;

    private VideoAdRequest(Builder builder) {
        context = builder.context;
        requestListener = builder.requestListener;
    }

    public Context getContext() {
        return context;
    }

    public RequestListener<List<VideoAd>> getRequestListener() {
        return requestListener;
    }

    public static class Builder {
        private final Context context;
        private final RequestListener<List<VideoAd>> requestListener;

        public Builder(Context context, BlocksInfo blocksInfo, RequestListener<List<VideoAd>> requestListener,
                       String targetRef, String pageRef, String blockId) {
            this.context = context;
            this.requestListener = requestListener;
        }

        public VideoAdRequest build() {
            return new VideoAdRequest(this);
        }
    }
}
