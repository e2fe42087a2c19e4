package com.valsarex.limeiptw.VideoAdKinds;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data for an IMA SDK ad: a VAST tag plus the skip settings from VideoAdSkipSet.
 */
public class VideoAdImaSdk extends VideoAdSkipSet {
    /**
     * Static, so one timeout is shared by all instances; null until initAftNoClbTime is called.
     */
    private static AtomicInteger aftNoClbRqsAdsTimeoutBlockRequestPreroll = null;

    private String vastTag;

    public void setVastTag(String vastTag) {
        this.vastTag = vastTag;
    }

    /**
     * @param vastTag тег, содержащий URL-адрес рекламы. Понадобится вставить тег в параметре адреса видео
     */
    public VideoAdImaSdk(@NonNull String vastTag) {
        this.vastTag = vastTag;
    }

    @NonNull
    public String getVastTag() {
        return vastTag;
    }

    @Nullable
    public static AtomicInteger getAftNoClbRqsAdsTimeoutBlockRequestPreroll() {
        return aftNoClbRqsAdsTimeoutBlockRequestPreroll;
    }

    /**
     * @param aftNoClbRqsAdsTimeout Время, после которого запрос рекламы считается неудавшимся
     */
    public static void initAftNoClbTime(@SuppressWarnings("SameParameterValue") int aftNoClbRqsAdsTimeout) {
        // Each call installs a new AtomicInteger, so references obtained earlier keep the old
        // value.
        aftNoClbRqsAdsTimeoutBlockRequestPreroll = new AtomicInteger(aftNoClbRqsAdsTimeout);
    }
}
