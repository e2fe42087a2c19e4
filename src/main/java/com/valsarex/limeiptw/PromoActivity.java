/*
 * Lets a user submit a promo code together with the stored registration token as a form POST, then
 * reacts to the JSON reply. A click validates the input, disables the button and calls
 * sendPromoCode, which enqueues an OkHttp call. That call's callback forwards to the
 * requestPromoListener field, which moves to the UI thread and calls sendPromoFailure or
 * sendPromoResponse. Every failure path re-enables the button. A successful activation relaunches
 * the app in a cleared task. onDestroy nulls the listener so late callbacks are dropped.
 */
package com.valsarex.limeiptw;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActivity extends AppCompatActivity {
    private EditText promoCodeInput;
    private View sendPromoBtn;
    /**
     * Set in onCreate and nulled in onDestroy; the OkHttp callback checks it for null before
     * forwarding anything.
     */
    private RequestListener requestPromoListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        requestPromoListener = new RequestListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp delivers callbacks on a background thread, so the toast and the button
                // change have to be posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPromoFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread; the handler then reads it from memory.
                try {
                    // When buffering fails, the response is closed and handled as a network
                    // failure, so the user sees the connection toast and the button becomes usable
                    // again.
                    response.peekBody(Long.MAX_VALUE);
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPromoResponse(response);
                    }
                });
            }
        };

        sendPromoBtn = findViewById(R.id.sendPromoBtn);
        final TextInputLayout promoCodeLayout = findViewById(R.id.promoCodeLayout);

        promoCodeInput = findViewById(R.id.promoCodeInput);
        promoCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing clears an error that is shown under the field.
                promoCodeLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendPromoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = promoCodeInput.getText().toString();

                // The button is disabled only when a request is actually sent; an empty code and a
                // missing token both show the same error on the layout and leave the button
                // enabled.
                if (!code.isEmpty()) {
                    // Reads the "token" key from the private "registration" preferences; an absent
                    // token yields null.
                    String token = getSharedPreferences("registration", MODE_PRIVATE).getString("token", null);
                    if (token != null) {
                        sendPromoBtn.setEnabled(false);
                        sendPromoCode(code, token);
                    }
                    else {
                        sendPromoBtn.setEnabled(true);
                        promoCodeLayout.setError("Не может быть пустым");
                    }
                }
                else {
                    sendPromoBtn.setEnabled(true);
                    promoCodeLayout.setError("Не может быть пустым");
                }
            }
        });
    }

    private void sendPromoFailure() {
        sendPromoBtn.setEnabled(true);
        Toast.makeText(this, "Не удалось передать данные, проверьте подключение", Toast.LENGTH_SHORT).show();
    }

    private void sendPromoResponse(Response response) {
        // Only HTTP 200 is parsed; any other status closes the response and shows the generic
        // error.
        if (response.code() == 200) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    String strResponse = body.string();
                    JSONObject resultJsonObject = new JSONObject(strResponse);

                    // The reply must contain an integer "result", where 1 means activated;
                    // otherwise its "error" string is shown. A missing key throws JSONException,
                    // which the catch below turns into the generic error.
                    if (resultJsonObject.getInt("result") == 1) {
                        Toast.makeText(this, "Промокод успешно активирован", Toast.LENGTH_SHORT).show();
                        // On success the button stays disabled because the launcher intent,
                        // flagged NEW_TASK plus CLEAR_TASK, drops the back stack and restarts the
                        // app.
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                    else {
                        sendPromoBtn.setEnabled(true);
                        String error = resultJsonObject.getString("error");
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    sendPromoBtn.setEnabled(true);
                    toastErrorSendData();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                sendPromoBtn.setEnabled(true);
                toastErrorSendData();
            }
        }
        else {
            response.close();
            sendPromoBtn.setEnabled(true);
            toastErrorSendData();
        }
    }

    private void sendPromoCode(@NonNull String promoCode, @NonNull String token) {

        try {
            // The params are sent as a JSON string in the form field "params", next to the
            // "method" field; a JSONException from put re-enables the button and shows the generic
            // error.
            final JSONObject jsParams = new JSONObject();
            jsParams.put("promocode", promoCode);
            jsParams.put("token", token);

            RequestBody requestBody = new FormBody.Builder()
                    .add("method", "promocode_activate")
                    .add("params", jsParams.toString())
                    .build();

            Request request = new Request.Builder()
                    .url("https://service.example/player/android/")
                    .addHeader("User-Agent", HttpRequest.getUserAgent())
                    .post(requestBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();

            OkHttpClientWrapper.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The listener is nulled in onDestroy, so results that arrive after the
                    // activity is gone are dropped (a reply is closed).
                    if (requestPromoListener != null)
                        requestPromoListener.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (requestPromoListener != null)
                        requestPromoListener.onResponse(call, response);
                    else
                        response.close();
                }
            });

        }
        catch (JSONException e) {
            e.printStackTrace();
            sendPromoBtn.setEnabled(true);
            toastErrorSendData();
        }

    }

    /**
     * Shared generic error for a non-200 status, a missing body, an unreadable body and invalid
     * JSON.
     */
    private void toastErrorSendData() {
        Toast.makeText(this, "Произошла ошибка", Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // NavUtils returns to the parent activity declared for this activity in the
                // manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // After this the enqueued call's callback finds null, so it ignores failures and closes
        // any response.
        requestPromoListener = null;
        super.onDestroy();
    }

    /**
     * Mirrors the OkHttp Callback methods so the handler owned by the activity can be detached
     * while the enqueued call still holds its own callback.
     */
    private interface RequestListener {
        void onFailure(Call call, IOException e);
        void onResponse(Call call, Response response) throws IOException;
    }
}
