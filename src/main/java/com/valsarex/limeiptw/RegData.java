package com.valsarex.limeiptw;

import android.support.annotation.Nullable;

/**
 * Registration state from the playlist: reg_status (1 or 2, else null) and the consent text.
 */
public class RegData {
    private static final RegData ourInstance = new RegData();
    private Integer status = null;
    private String description = null;

    public static RegData getInstance() {
        return ourInstance;
    }

    private RegData() {
    }

    public void setStatus(@Nullable Integer status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
