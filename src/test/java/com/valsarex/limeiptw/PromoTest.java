/*
 * Drives the promo-code screen, opened from the channels menu, through its three outcomes. An
 * empty code, and a code sent before any registration token is saved, both leave the same field
 * error and no toast. A code sent with a token disables the button until the server's refusal
 * arrives as a toast. The token comes from registering a random phone with direct form posts to
 * the server's register and confirm methods, using the SMS code that RegistrationTest.smsCode
 * reads back.
 */
package com.valsarex.limeiptw;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ChannelsActivity menu -> PromoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    /**
     * Destroys every activity StandIn opened, so screens and what they registered don't carry over
     * into the next test.
     */
    @After
    public void closeScreens() {
        StandIn.closeAll();
    }

    @Test
    public void promoCodeNeedsACodeAndATokenAndTheServerRefusesIt() throws Exception {
        Activity channels = StandIn.startApp();
        shadowOf(channels).clickMenuItem(R.id.action_promo);
        // The menu click only records the intent in Robolectric; follow builds and shows the
        // activity it names.
        Activity promo = StandIn.follow(shadowOf(channels).getNextStartedActivity());
        TextInputLayout field = promo.findViewById(R.id.promoCodeLayout);
        EditText code = promo.findViewById(R.id.promoCodeInput);
        View send = promo.findViewById(R.id.sendPromoBtn);

        send.performClick();
        assertEquals("Не может быть пустым", field.getError().toString());
        code.setText("LIME2024");
        assertNull(field.getError());
        // The same field error comes back and no toast appears, so without a saved token nothing
        // is sent.
        send.performClick(); // no registration token yet
        assertEquals("Не может быть пустым", field.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the token is in preferences before the next click
        // reads it.
        promo.getSharedPreferences("registration", Context.MODE_PRIVATE).edit().putString("token", registeredToken()).commit();
        send.performClick();
        assertFalse(send.isEnabled());
        // The reply comes in off the main thread; pump keeps running the main looper for up to 10
        // s until a toast exists.
        assertTrue(StandIn.pump(10_000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Промокод «LIME2024» не найден или уже использован", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
    }

    /** A token from the stand-in server for a new phone: register, read the SMS code, confirm. */
    private static String registeredToken() throws Exception {
        // For example, nextInt returning 42 gives "79010000042"; %07d pads to seven digits, so the
        // number is always 11 digits long.
        String phone = "7901" + String.format("%07d", new Random().nextInt(10_000_000));
        post("register", new JSONObject().put("phone", phone));
        return post("confirm", new JSONObject().put("phone", phone).put("code", RegistrationTest.smsCode(phone)))
                .getJSONObject("data").getString("token");
    }

    /**
     * Sends the method name and the params as JSON text in form fields, then parses the whole
     * reply body as JSON; try-with-resources closes the response.
     */
    private static JSONObject post(String method, JSONObject params) throws Exception {
        Request request = new Request.Builder().url("https://api.example/player/android/")
                .post(new FormBody.Builder().add("method", method).add("params", params.toString()).build()).build();
        try (Response reply = RegistrationTest.client().newCall(request).execute()) {
            return new JSONObject(reply.body().string());
        }
    }
}
