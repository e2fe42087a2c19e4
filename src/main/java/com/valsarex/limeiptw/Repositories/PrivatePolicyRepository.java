/*
 * Lazily creates one shared repository that forwards getText to the privacy policy text of
 * ResourceMemoryService, fixed at construction. Each caller therefore receives the same LiveData
 * and whatever value it currently holds.
 */
package com.valsarex.limeiptw.Repositories;

import android.arch.lifecycle.LiveData;

import com.valsarex.limeiptw.Services.MemoryService;
import com.valsarex.limeiptw.Services.ResourceMemoryService;
import com.valsarex.limeiptw.archComponents.Resource;

public class PrivatePolicyRepository {
    private MemoryService memoryService;
    private static PrivatePolicyRepository ourInstance;

    public static PrivatePolicyRepository getInstance() {
        if (ourInstance == null) {
            ourInstance = new PrivatePolicyRepository();
        }
        return ourInstance;
    }

    private PrivatePolicyRepository() {
        memoryService = ResourceMemoryService.getInstance();
    }

    public LiveData<Resource<String>> getText() {
        return memoryService.getPrivacyPolicyText();
    }
}
