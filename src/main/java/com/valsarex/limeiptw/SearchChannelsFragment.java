/*
 * Shows channel search results using the ChannelsFragment list and argument bundle, with a "not
 * found" help text visible only while the latest result list is empty. Each time the view is
 * built, it registers a result listener with the shared SearchController and removes the previous
 * one. The last listener is removed in onDestroy.
 */
package com.valsarex.limeiptw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsarex.limeiptw.Search.SearchController;

import java.util.List;

public class SearchChannelsFragment extends ChannelsFragment {

    /**
     * Uses the same argument bundle as ChannelsFragment, so the superclass reads id and source as
     * usual.
     */
    public static SearchChannelsFragment newInstance(int id, String source) {
        SearchChannelsFragment fragment = new SearchChannelsFragment();
        fragment.setArguments(ChannelsFragment.getBundle(id, source));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The help text is only set here; the result listener below decides whether it is shown.
        setHelpText(R.string.not_found);
        // Posting to the main looper keeps the help text update on the UI thread, whichever thread
        // delivers results. A rebuilt view first removes the old view's listener.
        SearchController.getInstance().removeISearchResultListener(iSearchResultListener);
        iSearchResultListener = new SearchController.ISearchResultListener() {
            @Override
            public void callback(final List<Long> channelsIds) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list shows the help text; any result hides it with INVISIBLE,
                        // so it keeps its layout space, e.g. [] gives VISIBLE and [42] gives
                        // INVISIBLE.
                        setHelpVisibility(channelsIds.isEmpty() ?
                                View.VISIBLE :
                                View.INVISIBLE);
                    }
                });
            }
        };
        // The last registration is removed in onDestroy.
        SearchController.getInstance()
                .addISearchResultListener(iSearchResultListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Null if onCreateView never ran, in which case nothing was registered.
        if (iSearchResultListener != null) {
            SearchController.getInstance().removeISearchResultListener(iSearchResultListener);
        }
        super.onDestroy();
    }

    /**
     * Current registration with SearchController, replaced on each view creation.
     */
    private SearchController.ISearchResultListener iSearchResultListener;

}
