// Stand-in for the Fabric SDK (not served by any registry): with(...) logs its kits and marks Fabric as initialized.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getSimpleName());
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
