// Stand-in for the Google Mobile Ads interstitial: not the real library; no ad ever loads, so
// isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Loads nothing: there is no ad to show. */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
