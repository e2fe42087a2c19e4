// Stand-in for the Appodeal SDK (not served by any registry): no ad ever loads; initialize answers onInterstitialFailedToLoad on the main looper, isLoaded and show return false.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Appodeal {
    private static InterstitialCallbacks interstitialCallbacks;

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d("Appodeal", "initialize " + adTypes);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interstitialCallbacks != null) interstitialCallbacks.onInterstitialFailedToLoad();
            }
        });
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
