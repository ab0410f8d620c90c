// Stand-in for the Google Mobile Ads SDK, which is not served here: a full-screen ad. No ad service
// is reached, so every load tells the listener that no ad is there and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The failure reaches the listener inside loadAd; the SDK's interstitial reports it
        // asynchronously, once its request ends.
        if (listener != null)
            listener.onAdFailedToLoad(AdRequest.NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: no ad is ever loaded. */
    public void show() {
    }
}
