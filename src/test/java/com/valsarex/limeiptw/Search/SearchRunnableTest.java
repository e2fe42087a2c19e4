/*
 * Runs SearchRunnable directly on the test thread against four channels set in the Channels
 * singleton. It checks that the runnable reports exactly one list of ids: channels whose names
 * contain the trimmed query in any case, in map order, with a blank query matching all.
 */
package com.valsarex.limeiptw.Search;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchRunnableTest {

    private static List<Long> search(String query) {
        final List<List<Long>> results = new ArrayList<>();
        SearchController.ISearchResultListener listener = results::add;
        SearchController.getInstance().addISearchResultListener(listener);
        try {
            new SearchRunnable(query).run();
        } finally {
            // Removing the listener in finally means it never stays on the singleton, even when
            // run throws.
            SearchController.getInstance().removeISearchResultListener(listener);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void matchesTrimmedQueryInNamesIgnoringCaseInChannelOrder() {
        LinkedHashMap<Long, Channel> map = new LinkedHashMap<>();
        String[] names = {"Первый канал", "НТВ", "Euronews", "Канал Disney"};
        for (int i = 0; i < names.length; i++) {
            long id = 10 + i;
            map.put(id, new Channel(id, names[i], "l", "a", false, 1f, new ArrayList<String>(), true, 0, 0, false, false));
        }
        Channels.getInstance().setChannels(map);

        // "  КАНАЛ " trims to "КАНАЛ", which matches ids 10 and 13 regardless of case.
        assertEquals(Arrays.asList(10L, 13L), search("  КАНАЛ "));
        assertEquals(Arrays.asList(12L), search("NEWS"));
        assertEquals(Arrays.asList(10L, 11L, 12L, 13L), search("   "));
    }
}
