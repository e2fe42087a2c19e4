/*
 * Lazily created singleton that holds three boolean flags. setSelectionContainer sets them
 * together and the getters read them back one at a time; the class has no other logic.
 */
package com.valsarex.limeiptw.VideoPlayer;

public class PlayerSelectionContainer {

    private static PlayerSelectionContainer ourInstance = null;

    private boolean widthLand, heighPort, container;

    private PlayerSelectionContainer() {
    }

    /**
     * All three flags are replaced on each call; they stay false until the first call.
     */
    public void setSelectionContainer(boolean wL, boolean hP, boolean contain){
        widthLand=wL;
        heighPort=hP;
        container=contain;
    }

    public boolean getWidthLand(){
        return widthLand;
    }

    public boolean getHeighPort(){
        return heighPort;
    }

    public boolean getContainer(){
        return container;
    }






    public static PlayerSelectionContainer getInstance() {
        if(ourInstance==null){
            ourInstance=new PlayerSelectionContainer();
        }

        return ourInstance;
    }
}
