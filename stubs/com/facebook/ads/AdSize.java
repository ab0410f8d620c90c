// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: the banner size the app
// asks for.
package com.facebook.ads;

public final class AdSize {
    /** A full-width banner 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
