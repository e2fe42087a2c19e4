// Stand-in for the IMA SDK (not served by any registry): the view group that ads would be shown in; the stand-in shows none.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
