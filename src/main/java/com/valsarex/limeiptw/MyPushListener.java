package com.valsarex.limeiptw;

import android.app.Activity;
import android.app.AlertDialog;

import com.microsoft.azure.mobile.push.PushListener;
import com.microsoft.azure.mobile.push.PushNotification;

/**
 * Shows a push notification that arrives while a screen is open, unless the playlist turned
 * foreground notifications off.
 */
public class MyPushListener implements PushListener {

    @Override
    public void onPushNotificationReceived(Activity activity, PushNotification pushNotification) {
        Boolean showInForeground = NotificationSettings.getInstance().isShowInForeground();
        if (activity != null && (showInForeground == null || showInForeground)) {
            new AlertDialog.Builder(activity)
                    .setTitle(pushNotification.getTitle())
                    .setMessage(pushNotification.getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
