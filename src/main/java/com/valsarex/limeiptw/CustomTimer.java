/*
 * Wraps a java.util.Timer that runs a task every ten seconds from now, or once at a given date;
 * stop cancels it.
 */
package com.valsarex.limeiptw;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CustomTimer {

    private Timer timerShowChannelData;
    private static final int PERIOD_FIND_TELECASTS = 10000;

    public void start(TimerTask timerTask) {
        // A cancelled Timer cannot schedule again, so each start creates a new one.
        timerShowChannelData = new Timer();
        timerShowChannelData.schedule(timerTask, 0, PERIOD_FIND_TELECASTS);
    }

    public void start(TimerTask timerTask, Date date) {
        timerShowChannelData = new Timer();
        timerShowChannelData.schedule(timerTask, date);
    }

    public void stop() {
        if (timerShowChannelData != null) {
            timerShowChannelData.cancel();
        }
    }
}
