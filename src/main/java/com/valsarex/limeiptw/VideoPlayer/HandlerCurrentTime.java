/*
 * Handler that takes a position passed as an Integer in msg.obj and either writes it as hh:mm:ss
 * into a TextView or sets it as SeekBar progress. The work runs on the looper of the thread that
 * created the handler.
 */
package com.valsarex.limeiptw.VideoPlayer;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class HandlerCurrentTime extends Handler {

    public final static int UPDATE_CURRENT_TIME_TEXT = 3;
    public final static int UPDATE_CURRENT_TIME_SEEK_BAR = 4;

    private SeekBar seekBar;
    private TextView seekStart;

    public HandlerCurrentTime(SeekBar seekBar, TextView seekStart) {
        this.seekBar = seekBar;
        this.seekStart = seekStart;

    }




    @Override
    public void handleMessage(Message msg) {


        switch (msg.what) {
            case UPDATE_CURRENT_TIME_TEXT:
                // The value is read as whole seconds, so msg.obj must be an Integer. For 3725:
                // hour 1, min 62 % 60 = 2, sec 5, shown as 01:02:05. A null Locale applies no
                // localisation to the digits.
                int currentPosition = (int)msg.obj;
                int hour = (currentPosition / 3600);
                int min = (currentPosition / 60) % 60;
                int sec = currentPosition % 60;
                seekStart.setText(String.format((Locale)null, "%02d:%02d:%02d", hour, min, sec));
                break;
            case UPDATE_CURRENT_TIME_SEEK_BAR:
                int currentPosition_seek_bar = (int)msg.obj;
                seekBar.setProgress(currentPosition_seek_bar);
                break;
        }
    }
}
