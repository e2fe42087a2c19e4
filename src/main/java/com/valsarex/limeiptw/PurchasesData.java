package com.valsarex.limeiptw;

public class PurchasesData {
    /**
     * Shared static value, null until assigned.
     */
    public static String latestVersionSubsRemoveAds = null; // latest version of subscription for remove ads
}
