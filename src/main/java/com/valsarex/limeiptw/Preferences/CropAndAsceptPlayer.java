/*
 * Lazily created single instance holding two integer player settings, crop and ascept. They start
 * at 2 and 3 and are kept only in memory, so they return to those values when the process
 * restarts.
 */
package com.valsarex.limeiptw.Preferences;

public class CropAndAsceptPlayer {
    private static CropAndAsceptPlayer ourInstance;
    private int crop = 2;
    private int ascept = 3;

    private CropAndAsceptPlayer() {
    }

    public void setAscept(int aspect) {
        ascept = aspect;
    }
    public int getAscept() {
        return ascept;
    }

    public void setCrop(int modeCrop){
        crop = modeCrop;
    }
    public int getCrop(){
        return crop;
    }

    public static CropAndAsceptPlayer getInstance() {
        if (ourInstance == null) {
            ourInstance = new CropAndAsceptPlayer();
        }
        return ourInstance;
    }

}
