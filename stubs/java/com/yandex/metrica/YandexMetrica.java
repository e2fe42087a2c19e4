// Stand-in for the Yandex AppMetrica SDK (not served by any registry): activate logs and gives the device a random guid (see p).
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class YandexMetrica {
    public static void activate(Context context, String apiKey) {
        if (p.guid == null) p.guid = UUID.randomUUID().toString();
        Log.d("YandexMetrica", "activate, guid " + p.guid);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d("YandexMetrica", "enableActivityAutoTracking");
    }
}
