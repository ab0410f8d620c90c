// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad request and its builder.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code a load reports when no ad is there to fill it. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            // The device id is ignored here; the SDK's builder records it so that device is served
            // test ads.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
