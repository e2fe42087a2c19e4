/*
 * Process-wide observable, created on the first getInstance call, that broadcasts a bitrate
 * quality: setBitrateQuality marks it changed and hands the int to every registered Observer.
 */
package com.valsarex.limeiptw.VideoPlayer;

import java.util.Observable;

public class BitrateQuality extends Observable {

    private static BitrateQuality ourInstance= null;

    private BitrateQuality() {
    }

    public void setBitrateQuality(int valueBitrateQuality){
        this.setChanged();
        this.notifyObservers(valueBitrateQuality);
    }

    public static BitrateQuality getInstance() {
        if(ourInstance==null){
            ourInstance=new BitrateQuality();
        }
        return ourInstance;
    }
}
