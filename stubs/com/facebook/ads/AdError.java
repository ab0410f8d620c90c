// Stand-in for the Facebook Audience Network SDK, which is not served here: why a load failed.
package com.facebook.ads;

public class AdError {
    /** No ad is there to show. */
    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
