/*
 * Turns an HTML string into styled text with legacy parsing on every API level.
 */
package com.valsarex.limeiptw.Utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class Text {

    /**
     * Html.fromHtml in its legacy mode on every API level.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The flag overload exists from API 24 (N) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
