package com.valsarex.limeiptw.ChangeDay;

import android.support.annotation.WorkerThread;

import com.valsarex.limeiptw.Data.DayData;
import com.valsarex.limeiptw.DateClass;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls ChangeDayMng.onChangeDay at every midnight, using getMoscowTime, on a java.util.Timer
 * thread.
 */
public class TimerChangeDayMng {
    private Timer timer;

    public void start() {
        Calendar midnightCal = DateClass.getMoscowTime();
        midnightCal.set(Calendar.HOUR_OF_DAY, 0);
        midnightCal.set(Calendar.MINUTE, 0);
        midnightCal.set(Calendar.SECOND, 0);
        midnightCal.set(Calendar.MILLISECOND, 0);

        // Если новый день уже наступил,
        // то сделаем нужные шаги, иначе timer не сработает, т.к. вызоваться в полночь:
        if(DayData.getInstance().getCurDay().get() < midnightCal.getTimeInMillis())
        {
            // Requires DayData.initCurDay to have run first, because getCurDay() is dereferenced
            // here.
            ChangeDayMng.getInstance().onChangeDay();
        }

        midnightCal.add(Calendar.DAY_OF_YEAR, 1); // До следующего дня
        timer = new Timer();
        // The first run is at the next midnight, converted to device time. After that it repeats
        // every 86,400,000 ms (24*60*60*1000).
        timer.schedule(new TimerTask() {
            @Override
            @WorkerThread
            public void run() {
                ChangeDayMng.getInstance().onChangeDay();
            }
        }, DateClass.getDevDateFromMskCal(midnightCal), 24*60*60*1000); // Каждые сутки после следующего дня
    }

    /**
     * A cancelled Timer cannot be scheduled again, so start() creates a new one.
     */
    public void stop() {
        if(timer!=null) {
            timer.cancel();
        }
    }
}
