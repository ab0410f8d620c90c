/*
 * Manages full-screen interstitial ads from two networks, Google and Facebook, plus one-off banner
 * ads, all gated on the static AppUtils.initialized flag. A process-wide instance comes from
 * getInstance, and its constructor starts loading both interstitials only when the flag is set.
 * Otherwise the ad fields stay null and needsReinit forces a rebuild on the next getInstance. Each
 * interstitial reloads itself from its listener after it is closed or fails, with one Handler per
 * network keeping a single delayed reload pending. Showing prefers the Google interstitial and
 * falls back to the Facebook one, and banners likewise try Google first and fall back to Facebook
 * on failure.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lannera.center.seven.minute.workout.R;
import com.google.android.gms.ads.AdView;

public class AdManager {
    private Context context;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private InterstitialAd interstitialAd;
    /**
     * Counts tryShowInterstitial calls; an even value means the next call may show an ad, an odd
     * value means it will skip.
     */
    private int showCounter = 0;
    /**
     * Each retry handler is cleared before anything is posted to it, so at most one delayed reload
     * per network waits in its queue at any time.
     */
    private Handler googleRetryHandler;
    private Handler fbRetryHandler;

    public AdManager(Context context) {
        this.context = context;
        // A Handler built with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        googleRetryHandler = new Handler();
        fbRetryHandler = new Handler();
        // When the flag is false no ad objects are created; needsReinit then reports true and
        // getInstance replaces this instance on its next call.
        if (AppUtils.initialized)
            loadInterstitial();
    }

    /**
     * Shared instance handed out by getInstance; reset clears it so the next getInstance builds a
     * new one with the caller's context.
     */
    private static AdManager instance;

    public static void reset() {
        instance = null;
    }

    /**
     * Returns the cached instance unless it is missing or needsReinit reports that its ad objects
     * were never built, in which case a new instance with the given context replaces it. The
     * instance keeps the context it was built with, so later callers' contexts are ignored until a
     * rebuild.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        } else if (instance != null && instance.needsReinit()) {
            instance = new AdManager(context);
        }
        return instance;
    }


    /**
     * True when the context or either interstitial field is null. loadInterstitial is the only
     * place that sets the two ad fields, so this mostly detects an instance built while
     * AppUtils.initialized was false.
     */
    public boolean needsReinit() {
        if (context == null) {
            return true;
        }
        if (interstitialAd == null) {
            return true;
        }
        if (googleInterstitial == null) {
            return true;
        }
        return false;
    }

    /**
     * Creates both interstitials, attaches listeners that keep them reloaded, and starts the first
     * load of each. It needs a non-null context, because the ad unit ids are read from its
     * resources at once.
     */
    private void loadInterstitial() {
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitial.setAdUnitId(context.getResources().getString(R.string.ad_interstitial_unit_id));
        googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reload right after the ad is closed, so the next show can find a fresh ad
                // already loaded.
                if (googleInterstitial != null) {
                    googleInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("F86F4099136BFC4F9D88BC774E8B7C2E").build());
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (googleRetryHandler == null) {
                    googleRetryHandler = new Handler();
                }
                if (googleRetryHandler != null) {
                    // Any earlier pending retry is dropped, so repeated failures leave one reload
                    // queued 20000 ms (20 s) after the latest failure.
                    googleRetryHandler.removeCallbacksAndMessages(null);
                    googleRetryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (googleInterstitial != null && context != null) {
                                googleInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("F86F4099136BFC4F9D88BC774E8B7C2E").build());
                            }
                        }
                    }, 20000);
                }
            }
        });
        googleInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("F86F4099136BFC4F9D88BC774E8B7C2E").build());

        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interstitial_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (fbRetryHandler == null) {
                    fbRetryHandler = new Handler();
                }
                if (fbRetryHandler != null) {
                    // A Facebook load error queues one reload 35000 ms (35 s) later and replaces
                    // any reload or refresh already pending on this handler.
                    fbRetryHandler.removeCallbacksAndMessages(null);
                    fbRetryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions from the retried load are caught here, so they do not
                            // propagate out of the posted Runnable.
                            try {
                                if (interstitialAd != null && context != null) {
                                    interstitialAd.loadAd();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }, 35000);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (fbRetryHandler == null) {
                    fbRetryHandler = new Handler();
                }
                if (fbRetryHandler != null) {
                    fbRetryHandler.removeCallbacksAndMessages(null);
                    // A successful load also schedules a reload 3000 * 1000 ms = 3,000,000 ms (50
                    // minutes) later, so an ad that sits unshown gets refreshed. A later error or
                    // dismissal replaces or cancels this task.
                    fbRetryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (interstitialAd != null && context != null) {
                                    interstitialAd.loadAd();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }, 3000 * 1000);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal cancels the pending refresh or retry and reloads at once, so no timed
                // reload follows the immediate one.
                if (fbRetryHandler != null) {
                    fbRetryHandler.removeCallbacksAndMessages(null);
                }
                if (interstitialAd != null && context != null) {
                    interstitialAd.loadAd();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Builds a Google smart banner and adds it to the container only after it loads. The container
     * must be a ViewGroup because the listener casts it to one. Nothing happens when the flag is
     * false or the container is null.
     */
    public static void loadGoogleBanner(final Context context, final View container) {
        if (AppUtils.initialized) {
            if (container != null) {
                final AdView adView = new AdView(context);
                adView.setAdUnitId(context.getString(R.string.ad_banner_unit_id));
                adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The flag is read again at load time. A change made while the request was
                        // pending then decides whether the banner is added or the container is
                        // hidden.
                        if (container != null) {
                            ((ViewGroup) container).removeAllViews();
                            if (AppUtils.initialized) {
                                container.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ViewGroup) container).addView(adView, params);
                            } else {
                                container.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        // Fall back to the Facebook banner
                        loadFacebookBanner(context, container);
                    }
                });
                adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("F86F4099136BFC4F9D88BC774E8B7C2E").build());
            }
        }
    }

    /**
     * Same flow as loadGoogleBanner, but with a height-50 Facebook banner. Its errors are ignored,
     * so on failure the container keeps what it held before and no further fallback is tried.
     */
    public static void loadFacebookBanner(final Context context, final View container) {
        if (AppUtils.initialized) {
            if (container != null) {
                final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, context.getResources().getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (container != null) {
                            ((ViewGroup) container).removeAllViews();
                            if (AppUtils.initialized) {
                                container.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                ((ViewGroup) container).addView(adView, params);
                            } else {
                                container.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                adView.loadAd();
            }
        }
    }

    /**
     * Reports whether either interstitial has an ad loaded; always false while
     * AppUtils.initialized is false.
     */
    public boolean isInterstitialReady() {
        if (AppUtils.initialized) {
            if (googleInterstitial != null && googleInterstitial.isLoaded())
                return true;
            if (interstitialAd != null && interstitialAd.isAdLoaded())
                return true;
        }
        return false;
    }

    // Tries to show an interstitial on every other call
    public boolean tryShowInterstitial() {
        // Trace from 0: call 1 sees 0, moves to 1 and shows a ready ad; call 2 sees 1, moves to 2
        // and returns false; call 3 sees 2 and may show again. If no ad is ready on an even turn
        // the counter resets to 0, so the following call tries again instead of being skipped.
        if (AppUtils.initialized) {
            if ((showCounter % 2) == 0) {
                showCounter++;
                if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                    googleInterstitial.show();
                    return true;
                } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    return true;
                } else {
                    showCounter = 0;
                    return false;
                }
            }
        }
        // Reached on odd turns and on every call while the flag is false. Both cases advance the
        // counter, so the alternation continues through the uninitialized period.
        showCounter++;
        return false;
    }

    /**
     * Shows a ready ad whatever showCounter holds and leaves the counter unchanged, preferring
     * Google over Facebook.
     */
    public boolean showInterstitialIfReady() {
        if (AppUtils.initialized) {
            if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                googleInterstitial.show();
                return true;
            } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                return true;
            } else return false;
        }
        return false;
    }
}
