// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (AdMob): events of a banner
// or native ad load; all do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
