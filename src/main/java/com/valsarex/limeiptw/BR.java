/*
 * Integer ids for bindable properties, where _all refers to every property at once.
 */
package com.valsarex.limeiptw;

public class BR {
    public static final int _all = 0;
    public static final int textRes = 1;
}
