/*
 * Process-wide singleton, created when the class loads, that holds one notification preference in
 * memory.
 */
package com.valsarex.limeiptw;

import android.support.annotation.Nullable;

public class NotificationSettings {
    private static final NotificationSettings ourInstance = new NotificationSettings();
    /**
     * Stays null until the first call to setShowInForeground, so callers can tell "never set"
     * apart from false.
     */
    private Boolean showInForeground = null;

    public static NotificationSettings getInstance() {
        return ourInstance;
    }

    private NotificationSettings() {
    }

    @Nullable
    public Boolean isShowInForeground() {
        return showInForeground;
    }

    public void setShowInForeground(boolean showInForeground) {
        this.showInForeground = showInForeground;
    }


}
