/*
 * Holds video ad settings for the whole process in one eagerly created singleton: the online and
 * archive ad queues, set together by initialize, a flag for showing video ads, and a flag for
 * skipping an ad the first time.
 */
package com.valsarex.limeiptw;

import android.support.annotation.NonNull;

import com.valsarex.limeiptw.VideoAdKinds.VideoAd;

public class VideoAdsPrefs {
    private static final VideoAdsPrefs instance = new VideoAdsPrefs();
    private VideoAd[] onlAdsQueue;
    private VideoAd[] archAdsQueue;
    /**
     * Null until setShowVideoAd is first called.
     */
    private Boolean showVideoAd = null;
    private boolean noShowAdFirstTime = false;

    private VideoAdsPrefs() {
    }

    public static VideoAdsPrefs getInstance() {
        return instance;
    }

    /**
     * Returns this so that calls can be chained; it must run before either queue getter, since
     * each getter throws IllegalStateException while its queue is null.
     */
    public VideoAdsPrefs initialize(VideoAd[] onlAdsQueue, VideoAd[] archAdsQueue) {
        this.onlAdsQueue = onlAdsQueue;
        this.archAdsQueue = archAdsQueue;
        return this;
    }

    public VideoAd[] getOnlAdsQueue() {
        if (onlAdsQueue == null) {
            throw new IllegalStateException("onlAdsQueue is null");
        }
        return onlAdsQueue;
    }

    public VideoAd[] getArchAdsQueue() {
        if (archAdsQueue == null) {
            throw new IllegalStateException("archAdsQueue is null");
        }
        return archAdsQueue;
    }

    @NonNull
    public Boolean isShowVideoAd() {
        return showVideoAd;
    }

    public void setShowVideoAd(@NonNull Boolean showVideoAd) {
        this.showVideoAd = showVideoAd;
    }

    public boolean isNoShowAdFirstTime() {
        return noShowAdFirstTime;
    }

    public void setNoShowAdFirstTime(boolean noShowAdFirstTime) {
        this.noShowAdFirstTime = noShowAdFirstTime;
    }
}
