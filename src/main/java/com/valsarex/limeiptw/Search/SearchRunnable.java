/*
 * Finds channels whose names contain the query, ignoring case, and reports their ids to
 * SearchController. The query is trimmed once in the constructor, so "  News " matches "BBC News".
 */
package com.valsarex.limeiptw.Search;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;

import java.util.ArrayList;
import java.util.List;

public class SearchRunnable implements Runnable {
    private String query;

    public SearchRunnable(String query) {
        this.query = query.trim();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        List<Long> channels = new ArrayList<>();
        // The channel map's own lock is held through the scan and the result delivery, so code
        // locking the same map cannot change it meanwhile.
        synchronized (Channels.getInstance().getChannels()) {
            for (Channel channel : Channels.getInstance().getChannels().values()) {
                if (containsIgnoreCase(channel.getName(), query)) {
                    channels.add(Long.valueOf(channel.getId()));
                }
            }
            SearchController.getInstance().onSearchResult(channels);
        }
    }

    /**
     * Part of string compare
     */
    private boolean containsIgnoreCase(String str, String searchStr)     {

        return str.toLowerCase().contains(searchStr.toLowerCase());
    }
}
