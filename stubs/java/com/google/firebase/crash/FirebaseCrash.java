// Stand-in for Firebase Crash Reporting (not served by any registry): logs each report with android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
