/*
 * Holds the Appodeal app key as a constant, exposed only through getAppKey.
 */
package com.valsarex.limeiptw;

class AppodealUtil {
	private final static String appKey = "YOUR_APPODEAL_APP_KEY";

	private AppodealUtil() {}

	static String getAppKey(){
		return appKey;
	}
}
