/*
 * Lazily created holder for the subscription list; packs is null until setPacks runs, and getPacks
 * returns the stored list itself.
 */
package com.valsarex.limeiptw.Data;

import java.util.ArrayList;

public class PacksSubs {
    ArrayList<Subscription> packs;

    private static PacksSubs ourInstance;

    public static PacksSubs getInstance() {
        if(ourInstance == null) ourInstance = new PacksSubs();
        return ourInstance;
    }

    public ArrayList<Subscription> getPacks() { return this.packs; }

    public void setPacks(ArrayList<Subscription> packs) { this.packs = packs; }
}
