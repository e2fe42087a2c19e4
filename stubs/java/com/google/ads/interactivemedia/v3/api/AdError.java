// Stand-in for the IMA SDK (not served by any registry): the error that an AdErrorEvent carries.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
