// Stand-in for the Mobile Center SDK (not served by any registry): start logs the services it is given.
package com.microsoft.azure.mobile;

import android.app.Application;
import android.util.Log;

public class MobileCenter {
    public static void start(Application application, String appSecret, Class<?>... services) {
        for (Class<?> service : services) {
            Log.d("MobileCenter", "start " + service.getSimpleName());
        }
    }
}
