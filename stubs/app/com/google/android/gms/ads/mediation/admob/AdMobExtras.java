// Stand-in for the Google Mobile Ads AdMob extras: not the real library; it accepts the Bundle
// of colours the app passes in and keeps nothing, since no ad is ever requested.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

	public AdMobExtras(Bundle extras) {
	}
}
