/*
 * Covers registration end to end and the playlist's reg_status handling. The first test walks the
 * registration screen. A malformed phone gets a format error, and a valid one brings a consent
 * dialog that survives recreating the activity. Accepting consent shows the code form, and a wrong
 * code followed by the right SMS code leads to a saved token and a restart at StartupActivity,
 * after which RegData's status is 1 instead of 2. The second test feeds the playlist loader chosen
 * reg_status values through the server's one-shot reply control.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsarex.limeiptw.Utils.Text;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity menu -> RegistrationActivity: phone, consent, register, code, confirm, restart. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    @Test
    public void phoneAndSmsCodeRegisterTheAppWhichThenSendsItsToken() throws Exception {
        Activity channels = StandIn.startApp();
        // Before registration, RegData's private status field, read by reflection, is 2.
        assertEquals(2, regStatus());
        shadowOf(channels).clickMenuItem(R.id.action_registration);
        // The test keeps the controller, not only the activity, so it can recreate the activity
        // later.
        ActivityController<RegistrationActivity> screen = StandIn.open(RegistrationActivity.class, shadowOf(channels).getNextStartedActivity());
        Activity asked = screen.get();
        assertEquals(RegData.getInstance().getDescription(), ((TextView) asked.findViewById(R.id.description)).getText().toString());

        EditText phone = asked.findViewById(R.id.sendPhoneForm).findViewById(R.id.phoneNumber);
        phone.setText("+7 телефон");
        asked.findViewById(R.id.sendPhoneNumber).performClick();
        assertEquals("Неверный формат номера", ((TextInputLayout) asked.findViewById(R.id.phoneNumberLayout)).getError().toString());

        String number = "+7900" + String.format("%07d", new Random().nextInt(10_000_000));
        phone.setText(number);
        asked.findViewById(R.id.sendPhoneNumber).performClick();
        // A condition that is already true makes pump run the main looper once, which lets the
        // consent dialog show.
        StandIn.pump(0, () -> true);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals(Text.fromHtml(asked.getString(R.string.description_person)).toString(),
                ((TextView) consent.findViewById(R.id.message)).getText().toString());
        // After recreate, screen.get() returns the new activity; asked is stale from here on, so
        // later lookups use reg.
        screen.recreate();    // turned while the consent dialog shows
        final Activity reg = screen.get();
        // Runs the looper so the recreated screen settles; the positive button of the latest
        // dialog is then pressed to accept.
        StandIn.pump(0, () -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final View confForm = reg.findViewById(R.id.confForm);
        assertTrue(StandIn.pump(10_000, () -> confForm.getVisibility() == View.VISIBLE));
        assertEquals("Номер телефона: " + number, ((TextView) confForm.findViewById(R.id.phoneNumber)).getText().toString());

        View confirm = reg.findViewById(R.id.sendConfBtn);
        confirm.performClick();
        assertEquals("Не может быть пустым", ((TextInputLayout) reg.findViewById(R.id.codeLayout)).getError().toString());

        // substring(1) drops the plus, so "+79000000042" becomes "79000000042", the form smsCode
        // queries.
        String code = smsCode(number.substring(1));
        EditText codeInput = reg.findViewById(R.id.code);
        // This always differs from the real code: "0042" gives "0043", and "9999" wraps to "0000".
        codeInput.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        confirm.performClick();
        assertTrue(StandIn.pump(10_000, () -> "Неверный код подтверждения".equals(ShadowToast.getTextOfLatestToast())));

        codeInput.setText(code);
        confirm.performClick();
        // A one-slot array lets the lambda hand the started intent out, since it can only capture
        // effectively final locals.
        final Intent[] restart = new Intent[1];
        assertTrue(StandIn.pump(10_000, () -> (restart[0] = shadowOf(reg).getNextStartedActivity()) != null));
        assertNotNull(reg.getSharedPreferences("registration", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(StartupActivity.class.getName(), restart[0].getComponent().getClassName());
        final Activity startup = StandIn.follow(restart[0]);
        // Waits up to 20 s for the restarted StartupActivity to start its next screen.
        assertTrue(StandIn.pump(20_000, () -> shadowOf(startup).getNextStartedActivity() != null));
        assertEquals(1, regStatus()); // the server knew the token that the playlist request carried
    }

    /** DataUtils keeps reg_status 1 and 2 from the playlist; any other value or none clears it. */
    @Test
    public void playlistKeepsOnlyRegStatusOneAndTwo() throws Exception {
        // No activity is started here, so the test waits for the server itself and gives
        // AppContext the application.
        StandIn.awaitServer();
        AppContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Each pair holds the reg_status sent and the status expected afterwards. A null sent
        // value makes JSONObject.put drop the key, so that playlist has none.
        Object[][] cases = {{1, 1}, {0, null}, {2, 2}, {3, null}, {null, null}};
        for (Object[] c : cases) {
            // A fresh token for each case means each one-shot override answers only that case's
            // request.
            String token = UUID.randomUUID().toString();
            StandIn.answerNextPlaylist(token, 200, StandIn.playlist().put("reg_status", c[0]).toString());
            CompletableFuture<Boolean> loaded = new CompletableFuture<>();
            DataUtils.downloadPlaylist(new JSONArray(), loaded::complete, "empty", token);
            // get throws TimeoutException after 20 s instead of hanging if the callback never
            // completes.
            assertTrue(loaded.get(20, TimeUnit.SECONDS));
            assertEquals("reg_status " + c[0], c[1], regStatus());
        }
    }

    private static Object regStatus() throws Exception {
        return StandIn.field(RegData.getInstance(), "status");
    }

    /** The code in the last SMS that the stand-in server "sent" to the phone (its /sms test control). */
    static String smsCode(String phone) throws IOException {
        Request request = new Request.Builder().url("https://api.example/sms?to=" + phone).build();
        try (Response reply = client().newCall(request).execute()) {
            assertEquals(200, reply.code());
            // Keeps only the digits of the body, so "code: 1234" becomes "1234".
            return reply.body().string().replaceAll("\\D", "");
        }
    }

    static OkHttpClient client() {
        return OkHttpClientWrapper.getInstance().getOkHttpClient();
    }
}
