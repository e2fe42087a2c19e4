/*
 * Static helpers that send one app event to several analytics services in a single call: Firebase
 * Analytics, Amplitude, the Azure mobile Analytics SDK and Crashlytics or Answers, with the mix
 * depending on the method. Event names and parameter keys are fixed strings in the code. When
 * Fabric is not initialized, the Crashlytics or Answers part is skipped and a non-fatal exception
 * goes to Firebase Crash instead, so the gap can be seen there.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.microsoft.azure.mobile.analytics.Analytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class EventUtils {
    /**
     * Private so the class is used only through its static methods.
     */
    private EventUtils() {
    }

    /**
     * Sends action and context to Firebase as event log_event. When Fabric is up, it also adds
     * them as a Crashlytics log line, which travels with later crash reports.
     */
    static void fireCrashLogEvent(@NonNull FirebaseAnalytics firebaseAnalytics, @NonNull String action, @NonNull String context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("context", context);
        firebaseAnalytics.logEvent("log_event", bundle);

        if (Fabric.isInitialized()) {
            Crashlytics.log("action: " + action + "; context: " + context);
        } else {
            FirebaseCrash.report(new Exception("Fabric.isInitialized error"));
        }
    }

    /**
     * Sends action and context as log_event to Amplitude and to Azure Analytics. A JSONException
     * skips only the Amplitude event, because the Azure map is built after the catch.
     */
    static void ampLogEvent(@NonNull String action, @NonNull String context) {
        JSONObject eventProperty = new JSONObject();
        try {
            eventProperty.put("action", action);
            eventProperty.put("context", context);
            Amplitude.getInstance().logEvent("log_event", eventProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> properties = new HashMap<>();
        properties.put("action", action);
        properties.put("context", context);
        Analytics.trackEvent("log_event", properties);
    }

    /**
     * Records a switch to a channel, with its id, name and source, in Amplitude, Firebase and
     * Answers. The id is a number in the Amplitude JSON but a string in the Bundle and the Answers
     * attributes.
     */
    static void ampTransitionToChannel(@NonNull Context context, long id, @NonNull String name, @NonNull String source) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("id", id);
            eventProperties.put("имя", name);
            eventProperties.put("источник", source);
            Amplitude.getInstance().logEvent("Переход на канал", eventProperties);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        Bundle params = new Bundle();
        params.putString("id", String.valueOf(id));
        params.putString("имя", name);
        params.putString("источник", source);
        // The Firebase name uses underscores where the other services get spaces, because Firebase
        // event names may not contain spaces.
        firebaseLogEvent(context, "Переход_на_канал", params);

        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent("Переход на канал")
                    .putCustomAttribute("id", String.valueOf(id))
                    .putCustomAttribute("имя", name)
                    .putCustomAttribute("источник", source));
        } else {
            FirebaseCrash.report(new Exception("Fabric.isInitialized error"));
        }
    }

    /**
     * eventType must not be null, because replace is called on it. Example: "screen opened" goes
     * to Amplitude and Answers as is, and to Firebase as "screen_opened".
     */
    static void logAmplFireCrash(@NonNull Context context, String eventType) {
        Amplitude.getInstance().logEvent(eventType);
        firebaseLogEvent(context, eventType.replace(" ", "_"));
        answersLogEvent(eventType);
    }

    private static void firebaseLogEvent(@NonNull Context context, @NonNull String eventType) {
        // With null params, Firebase logs the event with no parameters.
        firebaseLogEvent(context, eventType, null);
    }

    private static void firebaseLogEvent(@NonNull Context context, @NonNull String eventType, @Nullable Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventType, params);
    }

    private static void answersLogEvent(@NonNull String eventType) {
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(eventType));
        } else {
            FirebaseCrash.report(new Exception("Fabric.isInitialized error"));
        }
    }
}
