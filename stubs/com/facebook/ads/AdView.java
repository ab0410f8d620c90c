// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: a banner view. No ad
// service is reached, so every load tells the listener that no ad is there, and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The listener hears of the failure before loadAd returns, where the SDK reports it later,
        // after a network request.
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    }
}
