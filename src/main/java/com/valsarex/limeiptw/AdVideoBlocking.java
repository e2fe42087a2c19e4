/*
 * Decides whether a preroll ad request should be held back after a video ad, using two optional
 * checks: a time window and a click count. Callers enable checks with the chained setters, set the
 * window length in seconds and the click limit, call startBlocking when the window begins, and
 * call incClickTlsCounter on each click. isBlockRequestPreroll then combines the enabled checks.
 * Two independent instances exist, one from getAllAdInstance and one from getApdInstance, each
 * created on first use.
 */
package com.valsarex.limeiptw;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AdVideoBlocking {

	private boolean timeoutBlockEnabled, clickBlockEnabled;
	private AtomicLong startTimeoutTime;
	private AtomicInteger aftShowTimeoutBlockRequestPreroll, clickTlsCounter, clickTlsCount;

	private static AdVideoBlocking allAdInstance, apdInstance;

	private AdVideoBlocking() {
		// Starts out as the same counter object as DataUtils.countClick, so increments made
		// through either reference count here until isClicksBlockActive drops it and a later
		// startBlocking creates a new one.
		clickTlsCounter = DataUtils.countClick;
		startTimeoutTime = null;
		timeoutBlockEnabled = false;
		clickBlockEnabled = false;
		aftShowTimeoutBlockRequestPreroll = null;
		clickTlsCount = null;
	}

	/**
	 * The value is in seconds; isTimeoutBlockActive multiplies it by 1000.
	 */
	public AdVideoBlocking setAftShowTimeoutBlockRequestPreroll(int time) {
		if (aftShowTimeoutBlockRequestPreroll == null) {
			aftShowTimeoutBlockRequestPreroll = new AtomicInteger(time);
		} else {
			aftShowTimeoutBlockRequestPreroll.set(time);
		}
		return this;
	}

	public void setClickTlsCount(int clickTlsCount) {
		if (this.clickTlsCount == null) {
			this.clickTlsCount = new AtomicInteger(clickTlsCount);
		} else {
			this.clickTlsCount.set(clickTlsCount);
		}
	}

	public static AdVideoBlocking getAllAdInstance() {
		if (allAdInstance == null) {
			allAdInstance = new AdVideoBlocking();
		}
		return allAdInstance;
	}

	public static AdVideoBlocking getApdInstance() {
		if (apdInstance == null) {
			apdInstance = new AdVideoBlocking();
		}
		return apdInstance;
	}

	@Nullable
	private AtomicLong getStartTimeoutPrerollTime() {
		return startTimeoutTime;
	}
	/**
	 * startTime is in milliseconds, compared with System.currentTimeMillis. Only
	 * checks that are already enabled are reset, so set the enable flags first.
	 */
	public void startBlocking(long startTime) {
		if (isClickBlockEnabled()) {
			if (clickTlsCounter == null){
				clickTlsCounter = new AtomicInteger();
			}else {
				clickTlsCounter.set(0);
			}
		}
		if (isTimeoutBlockEnabled()) {
			if (startTimeoutTime == null){
				startTimeoutTime = new AtomicLong(startTime);
			}else {
				startTimeoutTime.set(startTime);
			}
		}
	}

	/**
	 * Does nothing while the counter is null, which is the case after the click limit has been
	 * passed and before the next startBlocking.
	 */
	public void incClickTlsCounter(){
		if (clickTlsCounter == null) return;
		clickTlsCounter.incrementAndGet();
	}

	/**
	 * Returns true only when at least one check is enabled and every enabled check is still
	 * active. The first enabled check found inactive returns false at once, and with neither check
	 * enabled the result is false.
	 */
	public boolean isBlockRequestPreroll() {
		boolean block = false;
		if (isTimeoutBlockEnabled()) {
			if (isTimeoutBlockActive()) {
				block = true;
			} else {
				return false;
			}
		}
		if (isClickBlockEnabled()) {
			if (isClicksBlockActive()) {
				block = true;
			} else {
				return false;
			}
		}
		return block;
	}
	private boolean isTimeoutBlockActive() {
		AtomicLong startPrerollTime = getStartTimeoutPrerollTime();
		AtomicInteger block = getAftShowTimeoutBlockRequestPreroll();
		// Active while the current time is before start plus window; for example, a start of 10000
		// ms with a window of 30 s blocks until 40000 ms.
		return startPrerollTime != null && startPrerollTime.longValue() + block.longValue() * 1000 > System.currentTimeMillis();
	}

	private boolean isClicksBlockActive() {
		boolean result = false;
		AtomicInteger counter = getClickTlsCounter();
		if (counter != null) {
			// With a limit of 3, counts from 0 to 3 keep blocking. The fourth click makes the
			// count 4, the check fails and the counter is dropped, so clicks stop counting until
			// startBlocking.
			if (counter.intValue() <= getClickTlsCount().intValue()) {
				result = true;
			}else {
				clickTlsCounter = null;
			}
		}
		return result;
	}

	@Nullable
	private AtomicInteger getAftShowTimeoutBlockRequestPreroll(){
		return aftShowTimeoutBlockRequestPreroll;
	}

	@Nullable
	private AtomicInteger getClickTlsCounter() {
		return clickTlsCounter;
	}

	@Nullable
	private AtomicInteger getClickTlsCount() {
		return clickTlsCount;
	}

	private boolean isTimeoutBlockEnabled() {
		return timeoutBlockEnabled;
	}

	public AdVideoBlocking setTimeoutBlockEnabled(boolean timeoutBlockEnabled) {
		this.timeoutBlockEnabled = timeoutBlockEnabled;
		return this;
	}

	public boolean isClickBlockEnabled() {
		return clickBlockEnabled;
	}

	public AdVideoBlocking setClickBlockEnabled(boolean clickBlockEnabled) {
		this.clickBlockEnabled = clickBlockEnabled;
		return this;
	}

}
