/*
 * Holds only a callback interface for reading and setting an int scale mode.
 */
package com.valsarex.limeiptw.VideoPlayer;

public class CropSettings {

    public interface IScaleSettings {
        int getScaleMode();

        void setScaleMode(int mode);
    }
}
