/*
 * Fans search results out to registered listeners. SearchRunnable calls onSearchResult from run(),
 * and each listener's callback runs on that same thread in registration order. The list is guarded
 * by its own lock, so other threads can add or remove listeners.
 */
package com.valsarex.limeiptw.Search;

import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class SearchController {

    public interface ISearchResultListener {
        /**
         * @param channels список гарантировано не null
         */
        @WorkerThread
        void callback(List<Long> channels);
    }

    private static final SearchController sInstance = new SearchController();
    private final List<ISearchResultListener> searchResultListeners;

    private SearchController() {
        // No public constructor to prevent instantiating this class;
        searchResultListeners = new ArrayList<>();
    }

    public static SearchController getInstance() {
        return sInstance;
    }

    /**
     * A listener added twice is called twice per result.
     */
    public void addISearchResultListener(ISearchResultListener iSearchResultListener) {
        synchronized (searchResultListeners) {
            searchResultListeners.add(iSearchResultListener);
        }
    }

    /**
     * Removes one occurrence; removing an unknown listener changes nothing.
     */
    public void removeISearchResultListener(ISearchResultListener iSearchResultListener) {
        synchronized (searchResultListeners) {
            searchResultListeners.remove(iSearchResultListener);
        }
    }

    /**
     * @param channels параметр не null
     */
    void onSearchResult(List<Long> channels) {
        // Callbacks run inside the lock while the list is iterated, so listeners are added or
        // removed outside callback. Add or remove calls from other threads wait until delivery
        // ends.
        synchronized (searchResultListeners) {
            for (ISearchResultListener searchResultListener : searchResultListeners) {
                searchResultListener.callback(channels);
            }
        }
    }
}
