// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK (AdMob): a banner ad view.
// A plain stand-in: it stays empty, and each load fails with no fill through its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            LoadAdError.postFailure(() -> listener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    /**
     * Does nothing here, whereas the SDK's AdView pauses its banner's processing until resume is
     * called.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
