/*
 * Wraps an inflated native ad layout for a list row. The constructor finds the NativeAdView and
 * registers its media, headline, body, call-to-action, icon, star and advertiser children as the
 * view's asset views. bindAd then fills those views from a NativeAd through NativeAdManager. The
 * layout must contain unified_native_ad_view, or the setter calls that follow throw
 * NullPointerException.
 */
package app.ui.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.NativeAdManager;

import br.com.eltara.free.R;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdView nativeAdView;

    public NativeAdViewHolder(@NonNull View itemView) {
        super(itemView);
        // Each asset view has to be registered before binding, so that populateNativeAdView finds
        // where to put each part of the ad.
        nativeAdView = itemView.findViewById(R.id.unified_native_ad_view);
        nativeAdView.setMediaView(itemView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(itemView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(itemView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(itemView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(itemView.findViewById(R.id.ad_app_icon));
        nativeAdView.setStarRatingView(itemView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(itemView.findViewById(R.id.ad_advertiser));
    }

    public void bindAd(NativeAd nativeAd) {
        // The ad's content is filled in first, and only then is the holder passed on for further
        // setup.
        NativeAdManager.populateNativeAdView(nativeAd, nativeAdView);
        NativeAdManager.setupViewHolder(this);
    }
}
