// Stand-in for Mobile Center Push (not served by any registry): what receives the notifications that Push delivers.
package com.microsoft.azure.mobile.push;

import android.app.Activity;

public interface PushListener {
    void onPushNotificationReceived(Activity activity, PushNotification pushNotification);
}
