// Stand-in for the Google Mobile Ads mediation extras type: not the real library; a marker for
// what AdRequest.Builder.addNetworkExtras accepts.
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
