/*
 * Lazily creates one shared repository whose getText returns the person text LiveData from
 * ResourceMemoryService. Every caller therefore observes the same instance and its cached value.
 */
package com.valsarex.limeiptw.Repositories;

import android.arch.lifecycle.LiveData;

import com.valsarex.limeiptw.Services.MemoryService;
import com.valsarex.limeiptw.Services.ResourceMemoryService;
import com.valsarex.limeiptw.archComponents.Resource;

public class PersonRepository {
    private MemoryService memoryService;
    private static PersonRepository ourInstance;

    public static PersonRepository getInstance() {
        if (ourInstance == null) {
            ourInstance = new PersonRepository();
        }
        return ourInstance;
    }

    private PersonRepository() {
        memoryService = ResourceMemoryService.getInstance();
    }

    public LiveData<Resource<String>> getText() {
        return memoryService.getPersonText();
    }
}
