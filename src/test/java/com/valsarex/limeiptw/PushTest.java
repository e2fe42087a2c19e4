/*
 * Checks that a push notification delivered to an open screen appears as an alert dialog with the
 * notification's title and message. This happens only while NotificationSettings allows showing in
 * the foreground, which holds right after startup. With that flag turned off, a second delivery
 * must add no dialog.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.microsoft.azure.mobile.push.Push;
import com.microsoft.azure.mobile.push.PushNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartupActivity registers MyPushListener with Push; a notification arrives while a screen is open. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Destroys the activities StandIn opened, once the test ends.
     */
    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    @Test
    public void notificationIsShownOnTheOpenScreenOnlyWhenThePlaylistAllowsIt() throws Exception {
        Activity channels = StandIn.startApp();
        // Comparing with Boolean.TRUE makes a null flag fail as well as false.
        assertEquals(Boolean.TRUE, NotificationSettings.getInstance().isShowInForeground());

        Push.deliver(channels, new PushNotification("Новый канал", "Смотрите «Погода» в списке", null));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertEquals("Новый канал", shadowOf(shown).getTitle().toString());
        assertEquals("Смотрите «Погода» в списке", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());

        // The test counts shown dialogs rather than reading the latest one, because the latest
        // would still be the first dialog if nothing new appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        NotificationSettings.getInstance().setShowInForeground(false);
        Push.deliver(channels, new PushNotification("Второе", "не показывать", null));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
