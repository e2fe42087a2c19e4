/*
 * Contract for a playback controller view. It is attached to an anchor ViewGroup, shown for a
 * timeout, and told about live state, fullscreen state and duration. It sends user actions to an
 * ICustomMediaPlayerControl.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;

public interface IVideoControllerView {
    @Nullable
    View getView();

    void setAnchorView(ViewGroup view);

    void setIconAtFlSState(boolean fullscreen);

    void setLiveState(boolean isLive, boolean fullscreen);

    void BitrateSetting(int[] bitrateSetBitrate);

    void setDurationTextValue(int value);

    void setDurationTextNone();

    void setICustomMediaPlayerControl(ICustomMediaPlayerControl icustomMediaPlayerControl);

    void show();

    void show(int showTime);

    void destroyTimer();

    /**
     * The standard media player control plus fullscreen toggling and seeking to the position held
     * by a SeekBar.
     */
    interface ICustomMediaPlayerControl extends MediaController.MediaPlayerControl {
        void onClickFullscreen();

        void changePosition(SeekBar seekBar);
    }
}
