/*
 * Checks that FavController applies favourite changes through the main looper and, after each
 * applied message, notifies every registered receiver in registration order. The final check on
 * favs shows that the list given to the constructor is the one that changes.
 */
package com.valsarex.limeiptw;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavControllerTest {

    @Test
    public void changesApplyOnTheLooperAndNotifyReceiversPerMessage() {
        List<Long> favs = new ArrayList<>(Arrays.asList(5L, 0L));
        FavController fc = new FavController(favs);
        final List<String> heard = new ArrayList<>();
        FavController.INotifyDataSetChangedReceiver a = () -> heard.add("a");
        fc.addNotifyDataSetChangedReceiver(a);
        fc.addNotifyDataSetChangedReceiver(() -> heard.add("b"));

        // Both calls only post messages; nothing changes until the looper runs.
        fc.addFav(9);
        fc.removeFav(0);
        assertFalse("queued, not applied yet", fc.contains(9));
        assertTrue(heard.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // removeFav(0) removes the value 0, not the entry at index 0, which would have been 5.
        assertEquals("0 removed by value, not by index", Arrays.asList(5L, 9L), fc.getList());
        assertEquals(Arrays.asList("a", "b", "a", "b"), heard);

        fc.removeNotifyDataSetChangedReceiver(a);
        // Removing an absent value changes nothing but still notifies the remaining receiver once.
        fc.removeFav(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(5L, 9L), favs);
        assertEquals(Arrays.asList("a", "b", "a", "b", "b"), heard);
    }
}
