package app.billing;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final AdContainer target;

    public AdLoadListener(AdContainer container) {
        this.target = container;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // Appends every loaded ad; the container's list keeps them in load order.
        target.ads.add(nativeAd);
    }
}
