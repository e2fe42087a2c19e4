// Stand-in for Mobile Center Analytics (not served by any registry): logs each event with android.util.Log while enabled.
package com.microsoft.azure.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class Analytics {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }

    public static void trackEvent(String name, Map<String, String> properties) {
        if (enabled) Log.d("Analytics", "trackEvent " + name + " " + properties);
    }
}
