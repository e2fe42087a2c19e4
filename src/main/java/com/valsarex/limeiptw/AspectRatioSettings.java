/*
 * Groups the contract for objects that store and report an integer aspect ratio mode.
 */
package com.valsarex.limeiptw;

public class AspectRatioSettings {

	public interface IAspectRatioSettings {

		void setAspectRatioMode(int aspectRatioMode);

		int getAspectRatioMode();

	}
}
