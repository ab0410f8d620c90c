// Stand-in for the Google Mobile Ads SDK, which is not served here: a banner view. No ad service is
// reached, so every load tells the listener that no ad is there, and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The listener hears of the failure before loadAd returns; the SDK's banner reports
        // asynchronously, after its request ends.
        if (listener != null)
            listener.onAdFailedToLoad(AdRequest.NO_FILL);
    }
}
