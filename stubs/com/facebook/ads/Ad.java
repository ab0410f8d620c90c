// Stand-in for the Facebook Audience Network SDK, an ad service, which is not run here: what a listener is told
// about, a banner or an interstitial.
package com.facebook.ads;

public interface Ad {
}
