package com.valsarex.limeiptw.VideoAdKinds;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Skip settings shared by the ad kinds that extend it.
 */
public abstract class VideoAdSkipSet implements VideoAd {
    private AtomicBoolean skipAlwaysEnabled = new AtomicBoolean(false);
    /**
     * Null until initSkipTime; each call installs a new AtomicInteger, so earlier getOurSkipTime
     * results don't see the change.
     */
    private AtomicInteger ourSkipTime = null;

    public boolean getSkipAlwaysEnabled() {
        return skipAlwaysEnabled.get();
    }

    /**
     * @param skipAlwaysEnabled пропускать рекламу всегда
     */
    public void setSkipAlwaysEnabled(boolean skipAlwaysEnabled) {
        this.skipAlwaysEnabled.set(skipAlwaysEnabled);
    }

    /**
     * @param skipTime Время, через которое возможно пропустить показ рекламы
     */
    public void initSkipTime(int skipTime) {
        ourSkipTime = new AtomicInteger(skipTime);
    }

    /**
     * @return время, через которое возможно пропустить просмотр рекламы, либо
     * null если оно не задано через initSkipTime;
     * при skipAlwaysEnabled=false бросает IllegalStateException
     */
    @Nullable
    public AtomicInteger getOurSkipTime() {
        // Check getSkipAlwaysEnabled before calling; the skip time is readable only when it is
        // true.
        if (!getSkipAlwaysEnabled()) {
            throw new IllegalStateException("call getOurSkipTime, but getSkipAlwaysEnabled = false");
        } else {
            return ourSkipTime;
        }
    }
}
