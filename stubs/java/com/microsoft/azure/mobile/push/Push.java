// Stand-in for Mobile Center Push (not served by any registry): keeps the listener; deliver hands it a notification as the push service would.
package com.microsoft.azure.mobile.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Push {
    private static PushListener listener;

    public static void enableFirebaseAnalytics(Context context) {
        Log.d("Push", "enableFirebaseAnalytics");
    }

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static void deliver(Activity activity, PushNotification notification) {
        if (listener != null) listener.onPushNotificationReceived(activity, notification);
    }
}
