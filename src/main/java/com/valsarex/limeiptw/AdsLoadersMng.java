/*
 * Requests IMA ads through at most one live loader wrapper at a time. requestAds first tears down
 * the previous wrapper, then builds a display container over the given view group and an ads
 * request for the tag URL. It then creates a new wrapper that attaches the caller's loaded and
 * error listeners, and sends the request. Both manager methods synchronize on the manager, so a
 * request and a destroy never interleave.
 */
package com.valsarex.limeiptw;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.firebase.crash.FirebaseCrash;

final class AdsLoadersMng {

	private AdsLoaderWrapper adsLoaderWrapper;

	synchronized void requestAds(Context context, String adTagUrl, ViewGroup uiContainer, AdsLoader.AdsLoadedListener adsLoadedListener, AdErrorEvent.AdErrorListener adErrorListener) {
		destroy();
		// Create the ads request
		AdDisplayContainer adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
		adDisplayContainer.setAdContainer(uiContainer);

		AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
		request.setAdTagUrl(adTagUrl);
		request.setAdDisplayContainer(adDisplayContainer);
		// The progress provider always reports position 0 of a duration of 120, whatever the
		// actual content playback is doing.
		request.setContentProgressProvider(new ContentProgressProvider() {
			@Override
			public VideoProgressUpdate getContentProgress() {
				return new VideoProgressUpdate(0, 120);
			}
		});

		adsLoaderWrapper = new AdsLoaderWrapper(context, adsLoadedListener, adErrorListener);
		adsLoaderWrapper.requestAds(request);
	}

	synchronized void destroy() {
		if (adsLoaderWrapper != null) {
			adsLoaderWrapper.destroy();
			adsLoaderWrapper = null;
		}
	}

	/**
	 * All wrappers share one SDK factory and one settings object. The static block runs after both
	 * fields are initialised, so the language is set before any loader is created.
	 */
	public static final class AdsLoaderWrapper {

		private static final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();
		private static final ImaSdkSettings imaSdkSettings = sdkFactory.createImaSdkSettings();

		static {
			imaSdkSettings.setLanguage("ru");
		}


		private AdsLoader adsLoader;
		private AdsLoader.AdsLoadedListener adsLoadedListener;
		private AdErrorEvent.AdErrorListener adErrorListener;

		private AdsLoaderWrapper(Context context, AdsLoader.AdsLoadedListener adsLoadedListener, AdErrorEvent.AdErrorListener adErrorListener) {
			adsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings);
			this.adsLoadedListener = adsLoadedListener;
			this.adErrorListener = adErrorListener;
			adsLoader.addAdsLoadedListener(this.adsLoadedListener);
			adsLoader.addAdErrorListener(this.adErrorListener);
		}

		private void requestAds(AdsRequest adsRequest) {
			if (adsLoader == null) {
				Log.d(AdsLoaderWrapper.class.getSimpleName(), "requestAds on adsLoader = null");
				FirebaseCrash.report(new Exception("requestAds on adsLoader = null"));
			} else {
				adsLoader.requestAds(adsRequest);
			}
		}

		/**
		 * Only the listeners are detached and cleared; a second call finds them null and removes
		 * nothing. The loader reference itself is kept.
		 */
		private void destroy() {
			if (adsLoader == null) {
				Log.d(AdsLoaderWrapper.class.getSimpleName(), "destroy on adsLoader = null");
				FirebaseCrash.report(new Exception("destroy on adsLoader = null"));
			} else {
				if (this.adsLoadedListener != null) {
					adsLoader.removeAdsLoadedListener(adsLoadedListener);
					this.adsLoadedListener = null;
				}
				if (this.adErrorListener != null) {
					adsLoader.removeAdErrorListener(adErrorListener);
					this.adErrorListener = null;
				}
			}
		}

	}

}
