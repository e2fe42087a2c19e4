// Stand-in for Yandex video ads (not served by any registry): a request for a partner's ad blocks.
package com.yandex.mobile.ads.video;

import android.content.Context;

import com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo;

/**
 * Requests keep only the context and listener; the Builder drops partnerId, which the SDK sends to
 * get that partner's blocks.
 */
public class BlocksInfoRequest {
    private final Context context;
    private final RequestListener<BlocksInfo> requestListener;

    private BlocksInfoRequest(Builder builder) {
        context = builder.context;
        requestListener = builder.requestListener;
    }

    public Context getContext() {
        return context;
    }

    public RequestListener<BlocksInfo> getRequestListener() {
        return requestListener;
    }

    public static class Builder {
        private final Context context;
        private final RequestListener<BlocksInfo> requestListener;

        public Builder(Context context, String partnerId, RequestListener<BlocksInfo> requestListener) {
            this.context = context;
            this.requestListener = requestListener;
        }

        public BlocksInfoRequest build() {
            return new BlocksInfoRequest(this);
        }
    }
}
