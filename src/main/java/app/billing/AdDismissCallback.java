/*
 * When the user closes a full-screen ad, this asks the owning interstitial's manager to load the
 * next interstitial, so one is ready for the following show.
 */
package app.billing;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDismissCallback extends FullScreenContentCallback {
    public final AdManager.InterstitialOwner owner;

    public AdDismissCallback(AdManager.InterstitialOwner obj) {
        this.owner = obj;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        owner.manager.loadInterstitial();
    }

}
