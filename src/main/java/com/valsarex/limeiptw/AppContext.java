/*
 * Lazily created holder for the Application context. getContext returns null until setContext is
 * called. setContext accepts only an Application instance and throws IllegalArgumentException for
 * any other context, such as an Activity.
 */
package com.valsarex.limeiptw;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Синглтон для доступа к контексту Application из любого места без обязательной передачи контекста
 */
public class AppContext {

    /**
     * The instance holds a Context, which setContext restricts to the Application.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppContext ourInstance;

    public static AppContext getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppContext();
        }
        return ourInstance;
    }

    private AppContext() {

    }

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException("place app actContext");
        } else {
            this.context = context;
        }
    }
}
