/*
 * Observes the privacy-policy LiveData twice in a row. Each activation must emit LOADING at once,
 * then SUCCESS with the text, whose lines end in "\n" with no "\r". Removing the only observer
 * must then reset the value to null.
 */
package com.valsarex.limeiptw.Services;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.valsarex.limeiptw.AppContext;
import com.valsarex.limeiptw.StandIn;
import com.valsarex.limeiptw.archComponents.Resource;
import com.valsarex.limeiptw.archComponents.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceMemoryServiceTest {

    /** Loading on activation, the whole KOI8-R text line by line on success, dropped when inactive, read again. */
    @Test
    public void textLoadsOnActivationAndIsDroppedWhenInactive() throws Exception {
        // Gives AppContext the application before the service is used, since no activity sets it
        // in this test.
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        LiveData<Resource<String>> text = ResourceMemoryService.getInstance().getPrivacyPolicyText();
        final List<Resource<String>> seen = new ArrayList<>();
        Observer<Resource<String>> observer = seen::add;

        // The second pass shows the text is loaded again after being dropped, not kept from the
        // first pass.
        for (int activation = 0; activation < 2; activation++) {
            seen.clear();
            text.observeForever(observer);
            // LOADING arrives synchronously inside observeForever; SUCCESS comes later, which is
            // why the test pumps.
            assertEquals(Status.LOADING, seen.get(0).status);
            assertTrue(StandIn.pump(10_000, () -> seen.size() == 2));
            assertEquals(Status.SUCCESS, seen.get(1).status);
            String body = seen.get(1).data;
            assertTrue(body, body.startsWith("<h3>Политика конфиденциальности</h3>\n<p>Приложение показывает"));
            assertTrue(body.endsWith("</p>\n") && !body.contains("\r"));
            text.removeObserver(observer);
            assertNull(text.getValue());
        }
    }
}
