/*
 * Empty Application subclass; lint's unregistered-component warning is suppressed for it.
 */
package com.valsarex.limeiptw;

import android.annotation.SuppressLint;
import android.app.Application;

@SuppressLint("Registered")
public class MyApplication extends Application {
}
