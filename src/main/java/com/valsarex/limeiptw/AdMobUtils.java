/*
 * Builds one AdMob ad request when the class loads and hands it out through an eagerly created
 * shared instance, together with a listener factory. The constructor registers several test
 * devices on a builder and keeps the built request, so every caller of getAdRequest gets the same
 * object. Each listener from getAdListener holds the context it was given and uses it to look up
 * the message strings it logs when an ad fails to load.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Класс для инициализации и настройки рекламы AdMob
 */
class AdMobUtils {

	private static String TAG = "AdMobUtils";

	//Паттерн - Singleton
	private final static AdMobUtils sInstance = new AdMobUtils();
	public static AdMobUtils getInstance() { return sInstance; }
	private AdRequest adRequest;

	/**
	 * Runs once, when sInstance is initialised, so the test devices are fixed for the life of the
	 * process.
	 */
	private AdMobUtils() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		adRequestBuilder.addTestDevice("0067F3FD8F8A2CDF72BC61EDFA1165A0");
		adRequestBuilder.addTestDevice("09B829DFBDF03E7930F63CEE6FCAED90");
		adRequestBuilder.addTestDevice("C7A4D5E5AC0D6E3FD5C3045D0D7DF36A");
		adRequest = adRequestBuilder.build();
	}

	AdRequest getAdRequest() {
		return adRequest;
	}

	/**
	 * A new listener is created on each call, so each caller can pass its own context.
	 */
	AdListener getAdListener(final Context pContext) {
		return new CustomAdListener(pContext);
	}

	private class CustomAdListener extends AdListener {
		private Context context;

		private CustomAdListener(Context mContext) {
			context = mContext;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Four known error codes are logged at debug level with a localized message; any other
			// code is sent to FirebaseCrash instead, carrying the raw number.
			switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					Log.d(TAG, context.getString(R.string.error_code_internal_error));
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					Log.d(TAG, context.getString(R.string.error_code_invalid_request));
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					Log.d(TAG, context.getString(R.string.error_code_network_error));
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					Log.d(TAG, context.getString(R.string.error_code_no_fill));
					break;
				default:
					FirebaseCrash.report(new Exception("fail load ad code = " + errorCode));
			}
		}
	}
}
