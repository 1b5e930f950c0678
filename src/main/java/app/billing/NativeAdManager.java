/*
 * Callers build it with a context; initialize starts the Mobile Ads SDK, and the load methods fill
 * the fields used later. Native ads come from an AdLoader into the ads list. getNativeAd hands
 * them out in rotation, and populateNativeAdView binds each one to a row. The rewarded ad lives in
 * rewardedAd from a successful load until it is dismissed, and showAd plays it with the listener
 * kept from that load. The consent form reports through a listener proxy, and handleConsentClosed
 * stores the chosen status before the caller's listener hears of it.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.free.R;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's ads for free users: a banner, native ads for list rows, a rewarded ad and the consent
 * form. A load that gets no ad leaves the caller's own failure path to decide.
 */
public class NativeAdManager {

    /** Events of one rewarded ad: loaded, failed, closed, reward earned. */
    public interface RewardedAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(LoadAdError loadAdError);

        void onAdDismissedFullScreenContent();

        void onUserEarnedReward(@NonNull RewardItem rewardItem);
    }

    /** A loaded interstitial and the manager that loads the next one. */
    public static class InterstitialOwner {
        public NativeAdManager manager;
        public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    }

    /**
     * Shared by the SDK start, the native and rewarded loads and the consent status store in
     * handleConsentClosed.
     */
    public Context context;
    public AdView bannerView;
    public int bannerType;
    /**
     * Native ads kept for list rows; getNativeAd reads them in rotation, and destroy destroys and
     * empties them.
     */
    public List<NativeAd> ads = new ArrayList<>();
    /**
     * Counts the ads handed out; getNativeAd reduces it modulo the list size, so it needs no reset
     * when the list grows.
     */
    public int nextAdIndex = 0;
    /**
     * Null whenever no rewarded ad is ready: it is cleared when a load starts or fails, when the
     * ad is dismissed and on destroy.
     */
    public RewardedAd rewardedAd;
    /**
     * Built anew by each loadRewardedAd call and passed to show, so rewards reach the listener of
     * the latest load.
     */
    public OnUserEarnedRewardListener rewardListener;
    public ConsentForm consentDialog;

    public NativeAdManager(Context context) {
        this.context = context;
    }

    public void initialize() {
        MobileAds.initialize(context);
    }

    public void loadBanner(Activity activity, int viewId) {
        // The id must name an AdView in the activity's layout.
        bannerView = activity.findViewById(viewId);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Hides the banner so no empty slot remains; nothing here sets it back to VISIBLE.
                bannerView.setVisibility(View.GONE);
            }
        });
        bannerView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads a few native ads; each one loaded is kept for the list rows. */
    public void loadNativeAd() {
        AdLoader loader = new AdLoader.Builder(context, context.getString(R.string.admob_native))
                .forNativeAd(new AdLoadListener(this))
                .withAdListener(new AdListener() {
                })
                .build();
        // Asks for up to five ads in one request; each one arrives on its own through the
        // forNativeAd listener.
        loader.loadAds(new AdRequest.Builder().build(), 5);
    }

    public boolean hasNativeAd() {
        return !ads.isEmpty();
    }

    /** The loaded native ads in turn. */
    public NativeAd getNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        // Rotates through the list: with three ads and nextAdIndex 4, index 4 % 3 = 1 is returned
        // and the counter becomes 5.
        NativeAd ad = ads.get(nextAdIndex % ads.size());
        nextAdIndex++;
        return ad;
    }

    public static int getLayoutId() {
        return R.layout.native_ad_unified;
    }

    public static int getAdCardViewId() {
        return R.id.ad_unified_content_and_installation_transparent;
    }

    /** Fills the asset views the holder registered on the ad view, then hands the ad to it. */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Body and advertiser go through setText, which skips an unregistered view and makes a
        // null text INVISIBLE so the row keeps its layout space; the headline view is used without
        // a null check.
        setText(adView.getBodyView(), nativeAd.getBody());
        if (adView.getCallToActionView() != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        }
        setText(adView.getAdvertiserView(), nativeAd.getAdvertiser());
        if (adView.getIconView() != null) {
            // A missing icon collapses its view with GONE, unlike the text and rating views, which
            // only become INVISIBLE.
            adView.getIconView().setVisibility(nativeAd.getIcon() == null ? View.GONE : View.VISIBLE);
            if (nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }
        if (adView.getStarRatingView() != null) {
            adView.getStarRatingView().setVisibility(nativeAd.getStarRating() == null ? View.INVISIBLE : View.VISIBLE);
            if (nativeAd.getStarRating() != null) {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            }
        }
        // Called after the asset views are filled, so the ad view is handed its final content.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Precondition: a non-null view must be a TextView, or the cast throws ClassCastException.
     */
    private static void setText(View view, String text) {
        if (view != null) {
            view.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
            ((TextView) view).setText(text);
        }
    }

    /** An ad row keeps its own ad: it is not recycled for another position. */
    public static void setupViewHolder(RecyclerView.ViewHolder holder) {
        holder.setIsRecyclable(false);
    }

    public void loadRewardedAd(final RewardedAdListener listener, String adUnitId) {
        // Drops any earlier ad first, so isRewardedAdLoaded stays false until this load succeeds.
        rewardedAd = null;
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                listener.onUserEarnedReward(reward);
            }
        };
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                // Set before onAdLoaded is reported, so a dismissal after an immediate show still
                // clears the field.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing here means the caller must load a new ad before the next
                        // showAd.
                        rewardedAd = null;
                        listener.onAdDismissedFullScreenContent();
                    }
                });
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isRewardedAdLoaded() {
        return rewardedAd != null;
    }

    public void showAd(Activity activity) {
        // Precondition: isRewardedAdLoaded must be true, because rewardedAd is null otherwise and
        // this call would throw NullPointerException.
        rewardedAd.show(activity, rewardListener);
    }

    public void resume() {
        // Guard for screens that never called loadBanner.
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Each native ad is destroyed before the list is cleared; getNativeAd then returns null
        // and hasNativeAd returns false.
        for (NativeAd ad : ads) {
            ad.destroy();
        }
        ads.clear();
        rewardedAd = null;
    }

    /** Loads the consent form (shown once loaded) with the ad-free and non-personalized choices asked for. */
    public void showConsentForm(Activity activity, boolean adFreeOption, boolean nonPersonalizedOption, ConsentFormListener listener) {
        URL privacyUrl;
        try {
            // A malformed URL in the resource is reported through the caller's listener, and no
            // form is built.
            privacyUrl = new URL(activity.getString(R.string.eltara_website_url));
        } catch (MalformedURLException e) {
            listener.onConsentFormError(e.getMessage());
            return;
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentListenerProxy(this, listener))
                .withPersonalizedAdsOption();
        if (nonPersonalizedOption) {
            builder.withNonPersonalizedAdsOption();
        }
        if (adFreeOption) {
            builder.withAdFreeOption();
        }
        // Kept in consentDialog, so the built form stays reachable after this method returns.
        consentDialog = builder.build();
        consentDialog.load();
    }

    /** Keeps the choice made in the form, then tells the caller's listener. */
    public static void handleConsentClosed(NativeAdManager manager, ConsentStatus status, Boolean userPrefersAdFree, ConsentFormListener listener) {
        // The status is stored before the listener runs, so the listener reads the new choice from
        // ConsentInformation.
        ConsentInformation.getInstance(manager.context).setConsentStatus(status);
        listener.onConsentFormClosed(status, userPrefersAdFree);
    }
}
