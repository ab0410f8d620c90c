// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: an interstitial's
// callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
