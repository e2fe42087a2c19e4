/*
 * Eagerly created shared holder for an enabled flag and an integer time. The time stays null until
 * the first setTime; later calls update that same AtomicInteger, so a reference obtained from
 * getTime sees new values.
 */
package com.valsarex.limeiptw;

import java.util.concurrent.atomic.AtomicInteger;

public class ApdExitFls {

	private boolean isEnabled;
	private AtomicInteger time;
	private static final ApdExitFls ourInstance = new ApdExitFls();

	public static ApdExitFls getInstance() {
		return ourInstance;
	}

	private ApdExitFls() {
		isEnabled = false;
		time = null;
	}

	public void setEnabled(boolean enabled){
		isEnabled = enabled;
	}

	public boolean isEnabled(){
		return isEnabled;
	}

	public AtomicInteger getTime() {
		return time;
	}

	public void setTime(int time){
		if (this.time == null){
			this.time = new AtomicInteger(time);
		}else{
			this.time.set(time);
		}
	}
}
