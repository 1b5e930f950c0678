// Stand-in for com.google.android.gms.ads.AdLoadCallback of the Google Mobile Ads SDK (AdMob): the outcome of
// loading a full-screen ad (rewarded, interstitial).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Delivers the stand-in SDK's answer to a load: no fill, on the main thread. */
    public static <AdT> void failWithNoFill(final AdLoadCallback<AdT> callback) {
        LoadAdError.postFailure(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
