// Stand-in for the Google Mobile Ads banner size: not the real library; only the one size the
// app asks for.
package com.google.android.gms.ads;

public final class AdSize {
	/** A banner as wide as the screen. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
