/*
 * Process-wide holder of two id lists, favs and inactiveFavs, created empty at construction. The
 * getters hand out the stored lists themselves, so changes through them or through the add and
 * clear methods are seen by every caller; duplicates are kept.
 */
package com.valsarex.limeiptw.Data;

import java.util.ArrayList;
import java.util.List;

public class FavTempData {
    private List<Long> favs;
    private List<Long> inactiveFavs;

    private static final FavTempData ourInstance = new FavTempData();

    public static FavTempData getInstance() {
        return ourInstance;
    }

    private FavTempData() {
        favs = new ArrayList<Long>();
        inactiveFavs = new ArrayList<Long>();
    }

    public void addFav(Long fav) { favs.add(fav); }

    public void addInactiveFav(Long inactiveFav) { inactiveFavs.add(inactiveFav); }

    public List<Long> getFavs() { return favs; }

    public List<Long> getInactiveFavs() { return inactiveFavs; }

    public void clearFavs() {
        favs.clear();
    }

    public void clearInactiveFavs() {
        inactiveFavs.clear();
    }
}
