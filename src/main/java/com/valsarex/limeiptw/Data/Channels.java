/*
 * Process-wide holder for the channel map keyed by channel id; the map stays null until
 * setChannels is called, and callers such as the day change iterate it directly.
 */
package com.valsarex.limeiptw.Data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;

public class Channels {
    private LinkedHashMap<Long,Channel> channels = null;

    private static final Channels ourInstance = new Channels();

    public static Channels getInstance() {
        return ourInstance;
    }

    @Nullable
    public LinkedHashMap<Long, Channel> getChannels() {
        return this.channels;
    }

    public void setChannels(@NonNull LinkedHashMap<Long, Channel> channels) {
        this.channels = channels;
    }

    private Channels() {}
}
