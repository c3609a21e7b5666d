// Stand-in for the Google Mobile Ads request: not the real library; the builder accepts what
// the app passes in and keeps nothing, since no request is ever sent.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdRequest {
	/** Stands for any emulator in the list of test devices. */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtras(NetworkExtras networkExtras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
