/* Stand-in for AdMob's AdListener: its callbacks do nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
