/*
 * Read access to a played day date and a played position, either of which may be null.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.support.annotation.Nullable;

public interface ITelecastData {
    @Nullable
    Long getTlsPlayedDayDate();

    @Nullable
    Integer getTlsPlayedPos();
}
