// Stand-in for the Google Mobile Ads SDK, which is not served here: the callbacks of a banner or
// interstitial load; the app overrides the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
