// Stand-in for the Amplitude analytics SDK (not served by any registry): logs each event with android.util.Log; the device id is a random UUID made at initialize.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Amplitude {
    private static final String TAG = "Amplitude";
    private static final Amplitude instance = new Amplitude();

    private String deviceId;

    public static Amplitude getInstance() {
        return instance;
    }

    public Amplitude initialize(Context context, String apiKey) {
        if (deviceId == null) deviceId = UUID.randomUUID().toString();
        Log.d(TAG, "initialize, device id " + deviceId);
        return this;
    }

    public Amplitude enableForegroundTracking(Application application) {
        Log.d(TAG, "enableForegroundTracking");
        return this;
    }

    public Amplitude setLogLevel(int logLevel) {
        Log.d(TAG, "setLogLevel " + logLevel);
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d(TAG, "logEvent " + eventType + (eventProperties == null ? "" : " " + eventProperties));
    }
}
