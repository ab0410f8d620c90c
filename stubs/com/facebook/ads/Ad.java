// Stand-in for the Facebook Audience Network SDK, which is not served here: what a listener is told
// about, a banner or an interstitial.
package com.facebook.ads;

public interface Ad {
}
