// Stand-in for Yandex video ads (not served by any registry): why a video-ad request or tracking call failed.
package com.yandex.mobile.ads.video;

public class VideoAdError {
    public static final int INTERNAL_ERROR = 1;
    public static final int NO_ADS = 2;

    private final int code;
    private final String description;

    private VideoAdError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static VideoAdError createInternalError(String description) {
        return new VideoAdError(INTERNAL_ERROR, description);
    }

    public static VideoAdError createNoAdsError() {
        return new VideoAdError(NO_ADS, "No ads");
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getRawResponse() {
        return null;
    }
}
