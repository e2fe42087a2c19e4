/*
 * Rolls the app over to a new Moscow calendar day and tells interested parts about it. onChangeDay
 * stores today's midnight in DayData, re-centres every channel that has a program guide on the new
 * day and clears its cached telecast positions, then calls each registered IChangeCurDayListener.
 * DayData.initCurDay and Channels.setChannels must have run first, since it writes into the
 * existing day counter and iterates the stored channel map.
 */
package com.valsarex.limeiptw.ChangeDay;

import android.util.Log;

import com.valsarex.limeiptw.Data.Channel;
import com.valsarex.limeiptw.Data.Channels;
import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.DateClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class ChangeDayMng {
    private static final ChangeDayMng ourInstance = new ChangeDayMng();

    public static ChangeDayMng getInstance() {
        return ourInstance;
    }

    public void onChangeDay() {
        // Truncating Moscow time to midnight gives the same key form that channels use for their
        // day slots.
        Calendar cal = DateClass.getMoscowTime();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        DayData.getInstance().setCurDay(cal.getTimeInMillis());

        LinkedHashMap<Long,Channel> channelsLinkedMap = Channels.getInstance().getChannels();

        for(Channel channel:channelsLinkedMap.values()) {
            if(channel.withTvProgram()){
                channel.shift();
                // The cached positions point into the old day's list, so they are cleared; the
                // next find calls recompute them for the new day.
                channel.resetMinFindLiveTelecastPos();
                channel.resetTlsTodayOnlinePos();
                channel.resetLastTodayTlsArchivePos();
                channel.resetTlsTodayFirstFuturePos();
            }
        }

        Log.d("lol", String.valueOf(DayData.getInstance().getCurDay().longValue()));

        // Callbacks run while the list lock is held, so other threads cannot register or
        // unregister receivers during a notification.
        synchronized (changeCurDayReceivers) {
            for (IChangeCurDayListener receiver:changeCurDayReceivers) {
                receiver.callback();
            }
        }
    }

    private final List<IChangeCurDayListener> changeCurDayReceivers = new ArrayList<>();

    public void addChangeCurDayReceiver(IChangeCurDayListener receiver) {
        synchronized (changeCurDayReceivers) {
            changeCurDayReceivers.add(receiver);
        }
    }

    public void removeChangeCurDayReceiver(IChangeCurDayListener receiver) {
        synchronized (changeCurDayReceivers) {
            changeCurDayReceivers.remove(receiver);
        }
    }

    public interface IChangeCurDayListener {
        void callback();
    }

    private ChangeDayMng() {
    }
}
