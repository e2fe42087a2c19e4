/*
 * Lazily created single instance holding a map of regions keyed by Long and a selected region id
 * string. getRegionals returns null until setRegionals is first called. setRegionals keeps the
 * caller's map object itself, so later changes the caller makes to that map show through here.
 */
package com.valsarex.limeiptw.Data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;

public class Regionals {
    private static Regionals ourInstance = null;
    private LinkedHashMap<Long, Regions> regionals = null;
    private String idRegional;
    private Regionals() {
    }

    public void setIdRegional(String idRegional){
        this.idRegional = idRegional;
    }

    public String getIdRegional() {
        return idRegional;
    }

    public static Regionals getInstance() {
        if(ourInstance == null) {
            ourInstance = new Regionals();
        }
        return ourInstance;
    }
    @Nullable
    public LinkedHashMap<Long, Regions> getRegionals() {
        return regionals;
    }

    public void setRegionals(@NonNull LinkedHashMap<Long, Regions> regionalsCollection) {
        regionals = regionalsCollection;

    }
}
