package com.valsarex.limeiptw.InAppBillingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
    public final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * True if an owned purchase's sku matches the regular expression as a whole.
     */
    public boolean hasOwnedPurchasesFilterSku(String regex) {
        return !getOwnedPurchasesFilterSku(regex).isEmpty();
    }

    /**
     * The owned purchases whose sku matches the regular expression as a whole.
     */
    public List<Purchase> getOwnedPurchasesFilterSku(String regex) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getSku().matches(regex)) {
                result.add(p);
            }
        }
        return result;
    }
}
