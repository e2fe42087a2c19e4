/*
 * Process-wide holder for the current day as Moscow midnight in milliseconds. initCurDay must run
 * first: it creates the counter, while setCurDay only updates it and getCurDay returns null before
 * that.
 */
package com.valsarex.limeiptw.Data;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicLong;

public class DayData {
    private AtomicLong curDay = null; // todayMskDate*msec

    private static final DayData ourInstance = new DayData();

    public static DayData getInstance() {
        return ourInstance;
    }

    @Nullable
    public AtomicLong getCurDay(){
        return this.curDay;
    }

    public void setCurDay(long date) {
        this.curDay.set(date);
    }

    public void initCurDay(long date) {
        this.curDay = new AtomicLong(date);
    }

    private DayData() { }
}
