/*
 * Marks the app-wide Glide module for Glide's annotation processor, which generates the app's
 * Glide API from it.
 */
package com.valsarex.limeiptw;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    // Отключение автоматического парсинга модулей из AndroidManifest
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
