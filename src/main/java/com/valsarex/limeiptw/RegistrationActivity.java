/*
 * Runs a two-step phone registration: the user enters a number, accepts a personal-data dialog,
 * and the app posts a "register" request. On success it swaps to a code form and posts a "confirm"
 * request, then stores the returned token and relaunches the app. OkHttp delivers results on
 * background threads to the two RequestListener fields. These listeners read the body there and
 * hand the Response to a UI-thread handler through runOnUiThread. onDestroy nulls both fields so
 * late results are closed and dropped. Each send button stays disabled while its dialog or request
 * is pending, and every failure path enables it again.
 */
package com.valsarex.limeiptw;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsarex.limeiptw.Utils.Text;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PersonDataDialogFragmentListener so the dialog fragment can reach this activity
 * through the cast it makes in onAttach.
 */
public class RegistrationActivity extends AppCompatActivity implements
        PersonDataDialogFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only one of the two forms is shown at a time: the phone form starts visible here and the
        // confirmation form is hidden further down.
        sendPhoneForm = findViewById(R.id.sendPhoneForm);
        sendPhoneForm.setVisibility(View.VISIBLE);

        ((TextView) sendPhoneForm.findViewById(R.id.description)).setText(
                RegData.getInstance().getDescription());

        sendPhoneButton = sendPhoneForm.findViewById(R.id.sendPhoneNumber);

        final TextInputLayout phoneNumberLayout = findViewById(R.id.phoneNumberLayout);

        inpPhoneNumber = sendPhoneForm.findViewById(R.id.phoneNumber);
        // Puts the cursor after any text already in the field, such as a value restored on
        // re-creation.
        inpPhoneNumber.setSelection(inpPhoneNumber.getText().length());
        inpPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the format error set by the send click, so the error shows only
                // until the user changes the number.
                phoneNumberLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = inpPhoneNumber.getText().toString();
                // Patterns.PHONE must match the whole input, so a value with letters, such as
                // "12ab", fails and only the error is shown.
                if (Patterns.PHONE.matcher(phoneNumber).matches()) {
                    // Disabled until the dialog is cancelled or rejected (onCancel) or the
                    // register request ends in one of its handlers, which prevents a second dialog
                    // or request.
                    sendPhoneButton.setEnabled(false);
                    DialogFragment dialog = new PersonDataDialogFragment();
                    dialog.show(getSupportFragmentManager(), "PersonDataDialogFragment");
                } else {
                    phoneNumberLayout.setError("Неверный формат номера");
                }
            }
        });
        // Called on an OkHttp worker thread, so the failure handler, which touches views, is
        // posted to the UI thread.
        requestSendPhoneNumberListener = new  RequestListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                RegistrationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPhoneNumberFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread; the handler then reads it from memory.
                try {
                    response.peekBody(Long.MAX_VALUE);
                } catch (IOException e) {
                    // A failed body read is handled like a network failure: the response is closed
                    // and onFailure re-enables the button and shows the connection toast.
                    response.close();
                    onFailure(call, e);
                    return;
                }
                // The UI-thread handler now owns the Response and must either read its body or
                // close it.
                RegistrationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPhoneNumberResponse(response);
                    }
                });
            }
        };

        confForm = findViewById(R.id.confForm);
        confForm.setVisibility(View.GONE);
        // Label on the confirmation form that shows which number the code was sent to.
        inputedPhoneNumber = confForm.findViewById(R.id.phoneNumber);
        final TextInputLayout codeLayout = confForm.findViewById(R.id.codeLayout);
        codeEditView = confForm.findViewById(R.id.code);
        codeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same threading and body-buffering pattern as the register listener, routed to the
        // confirmation handlers.
        requestConfListener = new  RequestListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                RegistrationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendConfFailure();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the UI thread; the handler then reads it from memory.
                try {
                    response.peekBody(Long.MAX_VALUE);
                } catch (IOException e) {
                    response.close();
                    onFailure(call, e);
                    return;
                }
                RegistrationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendConfResponse(response);
                    }
                });
            }
        };

        confBtn = confForm.findViewById(R.id.sendConfBtn);
        confBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked. A non-empty code is sent together with phoneNumber
                // without its plus signs, so "+79001234567" and "1234" go out as phone
                // "79001234567", code "1234".
                String code = codeEditView.getText().toString();
                if (!code.isEmpty()) {
                    confBtn.setEnabled(false);
                    sendConfPhoneNumber(phoneNumber.replace("+", ""), code);
                } else {
                    confBtn.setEnabled(true);
                    codeLayout.setError("Не может быть пустым");
                }
            }
        });
    }

    /**
     * Indirection between the enqueued OkHttp callbacks and this activity: the callbacks look the
     * listener up when the result arrives, so nulling it in onDestroy cuts the link.
     */
    private interface RequestListener {
        void onFailure(Call call, IOException e);
        void onResponse(Call call, Response response) throws IOException;
    }

    /**
     * Re-enables the confirm button so the user can retry after a network error.
     */
    @MainThread
    private void sendConfFailure() {
        confBtn.setEnabled(true);
        Toast.makeText(this, "Не удалось передать данные, проверьте подключение", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the confirm reply on the UI thread. Only HTTP 200 with a JSON body whose "result" is
     * 1 counts as success. Any other "result" toasts the server's "error" text. A non-200 status,
     * a missing body, or a read or parse error shows the generic toast. The confirm button is
     * enabled again on each of these paths except success.
     */
    @MainThread
    private void sendConfResponse(Response response) {
        if (response.code() == 200) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    // string() reads the buffered body and closes it, so the success and error
                    // branches need no explicit close.
                    String s = body.string();

                    JSONObject jObject = new JSONObject(s);
                    // A missing "result", "data" or "token" throws JSONException, which falls to
                    // the catch below.
                    if (jObject.getInt("result") == 1) {
                        String token = jObject.getJSONObject("data").getString("token");

                        // The token is kept under key "token" in the private "registration"
                        // preferences; apply() writes it in the background.
                        SharedPreferences prefs = getSharedPreferences("registration", MODE_PRIVATE);
                        prefs.edit().putString("token", token).apply();

                        // перезапустить приложение
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // NEW_TASK with CLEAR_TASK removes the current task, this activity
                        // included, and starts the launcher activity fresh, so the app restarts
                        // with the token saved.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    } else {

                        confBtn.setEnabled(true);
                        String reason = jObject.getString("error");
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    confBtn.setEnabled(true);
                    toastErrorSendData();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                confBtn.setEnabled(true);
                toastErrorSendData();
            }
        } else {
            // The body is never read on this path, so the response is closed here.
            response.close();
            confBtn.setEnabled(true);
            toastErrorSendData();
        }
    }


    /**
     * Posts a form with method "register" and params holding a JSON object with the number, e.g.
     * {"phone":"79001234567"}. FORCE_NETWORK makes OkHttp skip its cache for this call. The result
     * arrives later through requestSendPhoneNumberListener.
     */
    private void sendPhoneNumber(@NonNull String number) {
        try {
            JSONObject params = new JSONObject();
            params.put("phone", number);

            RequestBody formBody = new FormBody.Builder()
                    .add("method", "register")
                    .add("params", params.toString())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/player/android/")
                    .addHeader("User-Agent", HttpRequest.getUserAgent())
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();

            // The call is asynchronous. If the activity was destroyed first, the listener is null
            // and the result is dropped and closed.
            OkHttpClientWrapper.getInstance()
                    .getOkHttpClient()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (requestSendPhoneNumberListener != null) {
                                requestSendPhoneNumberListener.onFailure(call, e);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (requestSendPhoneNumberListener != null) {
                                requestSendPhoneNumberListener.onResponse(call, response);
                            } else {
                                response.close();
                            }
                        }
                    });
        }catch (JSONException e) {
            // Only building the JSON params can throw here; the send button is enabled again
            // because no request was queued.
            e.printStackTrace();
            sendPhoneButton.setEnabled(true);
            toastErrorSendData();
        }
    }

    /**
     * Handles the register reply on the UI thread with the same success and error rules as
     * sendConfResponse. On success it hides the phone form, shows the code form, focuses the code
     * field and labels it with the number as typed, plus sign included.
     */
    @MainThread
    private void sendPhoneNumberResponse(Response response) {
        if (response.code() == 200) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    String s = body.string();

                    JSONObject jObject = new JSONObject(s);
                    if (jObject.getInt("result") == 1) {
                        sendPhoneForm.setVisibility(View.GONE);
                        confForm.setVisibility(View.VISIBLE);
                        codeEditView.requestFocus();
                        inputedPhoneNumber.setText("Номер телефона: " + phoneNumber);
                    } else {
                        sendPhoneButton.setEnabled(true);
                        String reason = jObject.getString("error");
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sendPhoneButton.setEnabled(true);
                    toastErrorSendData();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                sendPhoneButton.setEnabled(true);
                toastErrorSendData();
            }
        } else {
            // Unread body on a non-200 reply, closed to release the connection.
            response.close();
            sendPhoneButton.setEnabled(true);
            toastErrorSendData();
        }
    }

    /**
     * Generic toast for replies that can't be used: a non-200 status, a missing body, an
     * unreadable body or invalid JSON.
     */
    private void toastErrorSendData() {
      Toast.makeText(this, "Произошла ошибка", Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables the send button after a network failure so the user can try again.
     */
    @MainThread
    private void sendPhoneNumberFailure() {
        sendPhoneButton.setEnabled(true);
        Toast.makeText(this, "Не удалось передать данные, проверьте подключение", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same request shape as sendPhoneNumber but with method "confirm" and both phone and code in
     * params, e.g. {"phone":"79001234567","code":"1234"}. The result is routed through
     * requestConfListener.
     */
    private void sendConfPhoneNumber(@NonNull String number, @NonNull String code) {
        try {
            JSONObject params = new JSONObject();
            params.put("phone", number);
            params.put("code", code);

            RequestBody formBody = new FormBody.Builder()
                    .add("method", "confirm")
                    .add("params", params.toString())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.example/player/android/")
                    .addHeader("User-Agent", HttpRequest.getUserAgent())
                    .post(formBody)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();

            // As with registration, a result that arrives after onDestroy finds a null listener
            // and its response is closed unused.
            OkHttpClientWrapper.getInstance()
                    .getOkHttpClient()
                    .newCall(request)
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (requestConfListener != null) {
                                requestConfListener.onFailure(call, e);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (requestConfListener != null) {
                                requestConfListener.onResponse(call, response);
                            } else {
                                response.close();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            confBtn.setEnabled(true);
            toastErrorSendData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow returns to the parent activity declared for this one; every
                // other item goes to the superclass.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the activity is torn down so pending OkHttp callbacks stop posting UI
        // work to it.
        requestSendPhoneNumberListener = null;
        requestConfListener = null;
        super.onDestroy();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Accepting the personal-data dialog is what actually starts registration. The number is
        // read again from its field, which a re-created screen restores.
        phoneNumber = inpPhoneNumber.getText().toString();
        // Plus signs are removed before sending, e.g. "+79001234567" becomes "79001234567";
        // phoneNumber itself keeps the typed form for display.
        sendPhoneNumber(phoneNumber.replace("+", ""));
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        // Rejecting or dismissing the personal-data dialog sends nothing, so the button is enabled
        // again here.
        sendPhoneButton.setEnabled(true);
    }

    /**
     * Static nested class, so the fragment manager can re-create it without a reference to the
     * activity instance; it reaches the host only through the listener set in onAttach.
     */
    public static class PersonDataDialogFragment extends DialogFragment {

        private PersonDataDialogFragmentListener listener;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            try {
                // The cast fails if the host activity does not implement the interface, and the
                // failure is rethrown with a clearer message.
                listener = (PersonDataDialogFragmentListener) context;
            } catch (ClassCastException e) {
                // The hosting activity doesn't implement the interface, throw exception
                throw new ClassCastException(context.toString()
                        + " must implement PersonDataDialogFragmentListener");
            }
        }

        /**
         * Called when the dialog is dismissed with back or an outside touch; it notifies the host,
         * which re-enables the send button.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            listener.onCancel(this);
        }

        @Override
        public @NonNull
        Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View messageView = getActivity().getLayoutInflater()
                    .inflate(R.layout.person_dialog_view, null);
            TextView message = messageView.findViewById(R.id.message);
            // The description is an HTML string; LinkMovementMethod makes its links clickable
            // inside the dialog.
            message.setText(Text.fromHtml(getString(R.string.description_person)));
            message.setMovementMethod(LinkMovementMethod.getInstance());

            builder.setView(messageView)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Acceptance is the only path that starts the register request.
                            listener.onDialogPositiveClick(PersonDataDialogFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Reject goes through the same onCancel as a dismissal, so both leave
                            // the host in the same state.
                            PersonDataDialogFragment.this.onCancel(dialog);
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Number exactly as typed, plus sign included; set on the send click and again on dialog
     * acceptance, shown on the confirmation form and stripped of plus signs for requests.
     */
    private String phoneNumber;

    private TextView inputedPhoneNumber;
    /**
     * Nulled in onDestroy; a null value makes the OkHttp callbacks close and drop the confirm
     * result.
     */
    private RequestListener requestConfListener;
    private EditText codeEditView;

    private View confBtn;
    private View confForm;

    private Button sendPhoneButton;
    private EditText inpPhoneNumber;
    /**
     * Nulled in onDestroy; a null value makes the OkHttp callbacks close and drop the register
     * result.
     */
    private RequestListener requestSendPhoneNumberListener;
    private View sendPhoneForm;
}
