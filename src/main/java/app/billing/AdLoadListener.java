/*
 * Collects each native ad delivered by the ads SDK into the ads list of the NativeAdManager passed
 * in.
 */
package app.billing;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final NativeAdManager target;

    public AdLoadListener(NativeAdManager container) {
        this.target = container;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        target.ads.add(nativeAd);
    }
}
