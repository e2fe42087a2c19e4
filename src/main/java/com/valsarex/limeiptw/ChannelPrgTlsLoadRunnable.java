/*
 * Wraps one channel and a date so that the channel's programme download for that date can run on
 * another thread.
 */
package com.valsarex.limeiptw;

import android.os.Process;

import com.valsarex.limeiptw.Data.Channel;

public class ChannelPrgTlsLoadRunnable implements Runnable {
    private final Channel channel;
    private final long date;

    public ChannelPrgTlsLoadRunnable(Channel channel, long date) {
        this.channel = channel;
        this.date = date;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread runs this task before the blocking download
        // call, so the download yields to foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        channel.downloadProgrammDateTelecastsDaysSync(date);
    }
}
