package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.limeiptw.Search.SearchController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity menu -> SearchableActivity; the query runs as SearchRunnable on SearchMng. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    @Test
    public void menuSearchListsMatchingChannelsOrTheNotFoundHint() throws Exception {
        Activity channels = StandIn.startApp();
        shadowOf(channels).clickMenuItem(R.id.action_search);
        ActivityController<SearchableActivity> search =
                StandIn.open(SearchableActivity.class, shadowOf(channels).getNextStartedActivity());
        TextView hint = search.get().findViewById(R.id.dataStateTextView);

        submit(search, "  рЕГИОН ");
        StandIn.pump(10_000, () -> listed(search.get()).size() == 2);
        assertEquals(Arrays.asList("Москва Регион", "Петербург Регион"), listed(search.get()));
        assertEquals(View.INVISIBLE, hint.getVisibility());

        submit(search, "Мультфильмы");
        StandIn.pump(10_000, () -> hint.getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), listed(search.get()));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(search.get().getString(R.string.not_found), hint.getText().toString());

        // a result list made anew takes the place of the old one's listener
        List<?> listeners = (List<?>) StandIn.field(SearchController.getInstance(), "searchResultListeners");
        int registered = listeners.size();
        StandIn.rebuildView(search.get().getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(registered, listeners.size());
    }

    /**
     * Types the query and submits it. Android's SearchView hands a submitted query to the searchable activity
     * (singleTop, so onNewIntent) as ACTION_SEARCH; Robolectric's SearchManager has no searchable info, so the
     * test delivers that intent as the host would.
     */
    private static void submit(ActivityController<SearchableActivity> search, String query) {
        SearchView view = search.get().findViewById(R.id.search_view);
        view.setQuery(query, false);
        search.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, view.getQuery().toString())).resume();
    }

    /** The channel names in the result list's rows. */
    private static List<String> listed(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.chanel_name)).getText().toString());
        }
        return names;
    }
}
