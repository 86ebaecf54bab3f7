// Stand-in for the ad network's AdListener: the ad network is an outside service that is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
