// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: why a load failed.
package com.facebook.ads;

public class AdError {
    /** No ad is there to show. */
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
