package com.valsarex.limeiptw.Services;

import android.arch.lifecycle.LiveData;

import com.valsarex.limeiptw.archComponents.Resource;

/**
 * Сохраняет и кэширует загруженные данные в память
 */
public interface MemoryService {
    /**
     * Each getter returns the LiveData for one text, wrapped with its load status.
     */
    LiveData<Resource<String>> getPrivacyPolicyText();
    LiveData<Resource<String>> getPersonText();
}
