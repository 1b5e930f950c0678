/*
 * Shows a grid of overlays taken from the inherited FirestoreAdapter snapshot list and, for
 * free-plan users who are not standard users, mixes native ad rows into it. getItemViewType picks
 * type 1 (ad) or type 2 (overlay) for each position and may also remove or insert NativeAd entries
 * in snapshots. onCreateViewHolder inflates the holder for that type, and onBindViewHolder binds
 * it after asking for the type again. With showHeader set, position 0 becomes an add tile and
 * every overlay moves down one position. OverlayViewHolder.bind draws the thumbnail, plan badge
 * and markers, reads the OverlayDao record with the same code, and sends taps on to the click
 * listener.
 */
package br.com.eltara.adapters;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DisplayConstants;
import app.ui.gallery.FirestoreAdapter;
import app.ui.gallery.FirestoreListener;
import app.ui.gallery.NativeAdViewHolder;
import app.billing.NativeAdManager;
import app.billing.AuthManager;
import app.billing.TooltipHelper;
import app.overlay.edit.StickersFragment;
import app.ui2.AppUtils;

import br.com.eltara.componentes.NewContentTooltipView;
import br.com.eltara.free.R;
import br.com.eltara.models.OverlayDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.nativead.NativeAd;
import com.talranix.eltara.core.beans.Overlay;

import app.data.dao.OverlayDao;
import app.model2.PlanTier;
import app.media.BitmapUtils;

public class OverlayAdapter extends FirestoreAdapter<OverlayDTO, RecyclerView.ViewHolder> {
    /**
     * When non-null this must be a StickersFragment, because a row tap casts it to that class to
     * call openPreview. When it is null, a tap only dismisses the tooltip.
     */
    public ItemClickListener clickListener;
    public OverlayCallback callback;
    /**
     * Supplies the NativeAd objects that are spliced into snapshots. When it is null, or has no ad
     * ready, no new ad is inserted.
     */
    public NativeAdManager adSource;

    /**
     * Sets how often ads appear. With 4 columns an ad slot comes every 13th position, with 2
     * columns every 9th, and with any other count every 10th.
     */
    public int columns = 2;

    /**
     * Width in pixels forced onto each tile's root layout. A value of 0 or less keeps the width
     * from the row layout.
     */
    public int itemWidth = 0;

    /**
     * When true, position 0 is the add tile and overlays are offset by one. No ads are placed, the
     * downloaded mark stays hidden, and each tile shows its media type icon and a favorite star.
     */
    public boolean showHeader = false;

    public OverlayAdapter(ItemClickListener clickListener, FirestoreListener dataSource, NativeAdManager adSource, int columns) {
        super(OverlayDTO.class, dataSource);
        this.clickListener = clickListener;
        this.adSource = adSource;
        this.columns = columns;
    }

    @Override
    public int getItemCount() {
        // Example: 20 snapshots with showHeader give 21 rows, and without a header 20.
        return showHeader ? (super.getItemCount() + 1) : super.getItemCount();
    }

    // Places native ads at every adFrequency-th slot for users who see ads and removes them otherwise
    @Override
    public int getItemViewType(int position) {
        // In header mode every position reports as an overlay, and snapshots are never changed
        // here.
        if (showHeader) {
            return 2;
        }

        // Example: with 3 columns adFrequency is 10, so placeAd holds at positions 9, 19 and 29,
        // the last slot of each ten. With 2 columns it holds at 8, 17 and 26.
        int adFrequency = columns == 4 ? 13 : (columns == 2 ? 9 : 10);
        boolean showAds = !AuthManager.isStandardUser() && AuthManager.isFreePlan();
        boolean isAd = snapshots.get(position) instanceof NativeAd;
        boolean placeAd = (position + 1) % adFrequency == 0;
        // hasAds only matters when a new ad would be inserted. An ad already sitting in an ad slot
        // is kept even if the manager has no ad left.
        boolean hasAds = adSource != null && adSource.hasNativeAd();

        // For users who should not see ads, any ad found in the list is dropped once the layout
        // pass is over (settleAfterLayout) and the slot is then reported as an overlay row.
        if (!showAds) {
            if (isAd) {
                // Until settling, the stale ad still reports type 1, so onBindViewHolder casts the
                // position to NativeAd in step with the holder created for it.
                if (!settling) { settleAfterLayout(position); return 1; }
                snapshots.remove(position);
            }

            return 2;
        }
        // An ad already in its proper slot is kept as it is, without asking adSource for a new
        // one.
        if (placeAd && isAd) {
            return 1;
        }

        // An ad outside an ad slot is removed, and an overlay in an ad slot is pushed down by a
        // freshly fetched ad when one is available, both once the layout pass is over.
        if (isAd) {
            if (!settling) { settleAfterLayout(position); return 1; }
            snapshots.remove(position);
        } else if (placeAd && hasAds) {
            // Before settling, the slot still holds the overlay, so it reports type 2 and is bound
            // as an overlay for now.
            if (!settling) { settleAfterLayout(position); return 2; }
            // Example: with frequency 9 and overlay A at position 8, the ad takes position 8 and A
            // moves to 9.
            NativeAd ad = adSource.getNativeAd();
            // Inserting shifts every later item by one; settleAfterLayout redraws the list after.
            snapshots.add(position, ad);
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out again here; inside the layout pass it leaves the list as it
        // is.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
            // This cast holds because every path that returns type 1 does so only while a NativeAd
            // sits at this position.
            NativeAd ad = (NativeAd) snapshots.get(position);
            adViewHolder.bindAd(ad);
        } else {
            OverlayViewHolder overlayViewHolder = (OverlayViewHolder) holder;
            if (showHeader) {
                // Position 0 in header mode has no snapshot behind it. It shows the add icon and
                // hides every marker that bind would otherwise set.
                if (position == 0) {
                    overlayViewHolder.iv_thumb.setMinimumWidth(50);
                    overlayViewHolder.iv_thumb.setMinimumHeight(50);
                    DisplayConstants.getRequestManager(overlayViewHolder.iv_thumb.getContext())
                            .load(R.drawable.ic_add_circle_outline_black_24dp)
                            .into(overlayViewHolder.iv_thumb);

                    if (itemWidth > 0) {
                        ViewGroup.LayoutParams layoutParams = overlayViewHolder.overlayParent.getLayoutParams();
                        layoutParams.width = itemWidth;
                        overlayViewHolder.overlayParent.setLayoutParams(layoutParams);
                    }

                    // The add tile clears the translucent background tint that bind gives to
                    // overlay tiles.
                    if (Build.VERSION.SDK_INT >= 21) {
                        overlayViewHolder.overlayParent.setBackgroundTintList(null);
                    }

                    overlayViewHolder.inactiveView.setVisibility(View.GONE);
                    overlayViewHolder.imageViewDownloaded.setVisibility(View.GONE);
                    overlayViewHolder.icFavorite.setVisibility(View.GONE);
                    overlayViewHolder.tooltipView.setVisibility(View.GONE);
                    overlayViewHolder.iconMediaType.setVisibility(View.GONE);
                    overlayViewHolder.planBanner.setVisibility(View.GONE);
                    overlayViewHolder.itemView.setOnClickListener(new OverlayClickListener(overlayViewHolder));
                } else {
                    // With a header, data is offset by one, so row 5 shows snapshot 4.
                    overlayViewHolder.bind((OverlayDTO) getSnapshot(position - 1));
                }
            } else {
                overlayViewHolder.bind((OverlayDTO) snapshots.get(position));
            }
        }

        // Like the holder's constructor, this stops RecyclerView from reusing the holder for
        // another position.
        holder.setIsRecyclable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 1 gets the native ad layout named by NativeAdManager. Every other type, including
        // 2, gets the overlay row layout.
        if (viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(NativeAdManager.getLayoutId(), parent, false));
        } else {
            return new OverlayViewHolder(inflater.inflate(R.layout.content_rv_item_content_overlay, parent,false));
        }
    }

    /**
     * The holder is an inner class, not a static one, so bind can read the adapter's itemWidth,
     * showHeader and clickListener.
     */
    public class OverlayViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.overlayParent)
        public ConstraintLayout overlayParent;

        @BindView(R.id.iv_rv_item_thumbnail)
        public ImageView iv_thumb;

        @BindView(R.id.image_plan_ic)
        public ImageView planBanner;

        @BindView(R.id.image_view_downloaded)
        public ImageView imageViewDownloaded;

        @BindView(R.id.ic_favotive)
        public ImageView icFavorite;

        @BindView(R.id.inactive_view)
        public ImageView inactiveView;

        @BindView(R.id.tv_new_item_tooltip)
        public NewContentTooltipView tooltipView;

        @BindView(R.id.image_type_view)
        public ImageView iconMediaType;

        public OverlayViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setIsRecyclable(false);
        }

        public void bind(OverlayDTO overlayDTO) {
            // Keeps the thumbnail at least 50 by 50 pixels while its image is still loading.
            iv_thumb.setMinimumWidth(50);
            iv_thumb.setMinimumHeight(50);

            if (itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = overlayParent.getLayoutParams();
                layoutParams.width = itemWidth;
                overlayParent.setLayoutParams(layoutParams);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                overlayParent.setBackgroundTintList(ContextCompat.getColorStateList(overlayParent.getContext(), R.color.colorBackgroundAlpha33));
            }

            // Both markers start hidden and are turned on only by the checks below.
            imageViewDownloaded.setVisibility(View.GONE);
            icFavorite.setVisibility(View.GONE);

            // A non-null local record with this overlay's code turns on the downloaded mark when
            // there is no header. The same object holds the favorite state used below.
            Overlay overlay = OverlayDao.getInstance().findByCode(overlayDTO.getCode());
            if (!showHeader && overlay != null) {
                imageViewDownloaded.setVisibility(View.VISIBLE);
            }

            if (!overlayDTO.isActive()) {
                inactiveView.setVisibility(View.GONE);
            } else {
                inactiveView.setVisibility(View.GONE);
            }

            iconMediaType.setVisibility(View.GONE);
            // The favorite icon and its toggle read overlay.muted. In header mode, each overlay
            // shown must therefore have a matching OverlayDao record.
            if (showHeader) {
                int mediaType = overlayDTO.getOverlayTypeEnum() == Overlay.MediaType.Video ?
                        R.drawable.media_video :
                        R.drawable.media_image;

                DisplayConstants.getRequestManager(iconMediaType.getContext())
                        .load(mediaType)
                        .into(iconMediaType);

                iconMediaType.setVisibility(View.VISIBLE);

                updateFavoriteIcon(overlay);
                icFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The favorite flag lives in the muted field of the local Overlay. It is
                        // saved through OverlayDao before the star is redrawn, and the toast
                        // appears only when the star turns on.
                        overlay.muted = !overlay.muted;
                        OverlayDao.getInstance().updateOverlay(overlay);

                        updateFavoriteIcon(overlay);
                        if (overlay.muted) {
                            Toast.makeText(icFavorite.getContext(), R.string.overlay_favorite_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // The badge defaults to the free icon, and only the PRO and CLUB plans replace it.
            int drawable = R.drawable.ic_plan_free;
            if (overlayDTO.getPlanEnum() == PlanTier.PRO) {
                drawable = R.drawable.ic_plan_pro;
            } else if (overlayDTO.getPlanEnum() == PlanTier.CLUB) {
                drawable = R.drawable.ic_plan_club;
            }
            DisplayConstants.getRequestManager(planBanner.getContext())
                    .load(drawable)
                    .into(planBanner);

            planBanner.setVisibility(View.VISIBLE);

            Context context = iv_thumb.getContext();
            // Shows a loading spinner while the thumbnail loads and the alert icon if it fails. A
            // failure is also logged to Crashlytics with the requested model.
            DisplayConstants.getRequestManager(context)
                    .load(overlayDTO.getLinkThumb())
                    .placeholder(AppUtils.createLoadingSpinner(context))
                    .error(BitmapUtils.getDrawableCompat(context, R.drawable.alert_circle))
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            FirebaseCrashlytics.getInstance().log(model.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // Returning false lets Glide go on and place the error drawable in
                            // iv_thumb.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded image on the view as
                            // usual.
                            return false;
                        }
                    })
                    .into(iv_thumb);

            // A new TooltipHelper is made on each bind to show or hide this overlay's new-content
            // tooltip. The click listener keeps the same instance so it can dismiss the tooltip
            // later.
            TooltipHelper tooltip = new TooltipHelper(context, itemView);
            tooltip.updateVisibility(overlayDTO, R.id.tv_new_item_tooltip);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) ((StickersFragment) clickListener).openPreview(overlayDTO);

                    tooltip.dismissTooltip(overlayDTO, R.id.tv_new_item_tooltip);
                }
            });
        }

        public final void updateFavoriteIcon(Overlay overlay) {
            Context context = icFavorite.getContext();
            // A muted value of true means favorite: a filled star in the padraoDestaque color.
            // Otherwise the star is an outline in white.
            int colorId = overlay.muted ? R.color.padraoDestaque : R.color.pure_white;
            int drawableId = overlay.muted ? R.drawable.ic_star_filled : R.drawable.ic_star_clear;

            int color = ContextCompat.getColor(context, colorId);
            Drawable drawable = BitmapUtils.getTintedDrawable(context, drawableId, color);

            icFavorite.setImageDrawable(drawable);
            // Making the star visible here is what reveals it in header mode, after bind hid it
            // earlier.
            icFavorite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This interface has no methods. Row taps reach the listener by casting it to
     * StickersFragment.
     */
    public interface ItemClickListener {

    }

    public interface OverlayCallback {
        void pickOverlayMedia();
    }
}
