/*
 * Holds an orientation int such as ORIENT_ANY, ORIENT_PORT or ORIENT_LAND in an AtomicInteger. The
 * only constructor sets it, so getOrient never returns null.
 */
package com.valsarex.limeiptw.VideoAdKinds;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoAdAppodeal implements VideoAd {
    public static final int ORIENT_ANY = 0;
    public static final int ORIENT_PORT = 1;
    public static final int ORIENT_LAND = 2;
    private AtomicInteger orient = null;

    @Nullable
    public AtomicInteger getOrient() {
        return orient;
    }

    public VideoAdAppodeal(@SuppressWarnings("SameParameterValue") int orientation) {
        orient = new AtomicInteger(orientation);
    }
}
