// Stand-in for com.google.android.gms.ads.FullScreenContentCallback of the Google Mobile Ads SDK (AdMob):
// events of a shown full-screen ad; all do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
