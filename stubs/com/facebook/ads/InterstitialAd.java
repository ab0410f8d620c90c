// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: a full-screen ad. No ad
// service is reached, so every load tells the listener that no ad is there and isAdLoaded() stays
// false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The failure reaches the listener before loadAd returns; the SDK calls it back later,
        // after a network request.
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing, as no ad is ever loaded, and says so. */
    public boolean show() {
        return false;
    }
}
