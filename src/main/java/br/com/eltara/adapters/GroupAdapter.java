/*
 * Shows Firestore-backed groups in a RecyclerView, mixing in native ads for free-plan users who
 * are not standard users. getItemViewType decides whether a slot is an ad (1) or a group (2).
 * During the base adapter's settling pass it also reshapes the shared snapshots list by removing
 * misplaced or disallowed ads and inserting loaded ones into ad slots. onBindViewHolder reuses
 * that decision and then fills the ad holder, or the group holder with its name, active-state
 * colors, thumbnail, new-content tooltip and click handling. Every holder is marked
 * non-recyclable.
 */
package br.com.eltara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.DisplayConstants;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.billing.TooltipHelper;
import app.ui.gallery.FirestoreAdapter;
import app.ui.gallery.FirestoreListener;
import app.ui.gallery.GroupTooltipClickListener;
import app.ui.gallery.NativeAdViewHolder;
import app.ui2.AppUtils;

import br.com.eltara.componentes.NewContentTooltipView;
import br.com.eltara.free.R;
import br.com.eltara.models.GroupDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.NativeAd;

import app.media.VideoFileUtils;
import app.media.BitmapUtils;

public class GroupAdapter extends FirestoreAdapter<GroupDTO, RecyclerView.ViewHolder>{

    /**
     * With the value 3 the ad period is 10; with any other value it is 9.
     */
    public int spanMode = 2;
    public GroupListener listener3;
    /**
     * Fixed width in pixels for each group tile; 0 keeps the layout's own width.
     */
    public int groupWidth = 0;
    /**
     * Source of loaded native ads; when it is null, no new ads are inserted.
     */
    public NativeAdManager adLoader;

    static public interface GroupListener {

        boolean isSelectable();
        void onGroupClick(GroupDTO groupDTO);

    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.groupParent)
        public RelativeLayout groupParent;

        @BindView(R.id.group_folder_name_info)
        public TextView txtFolderName;

        @BindView(R.id.folder_view)
        public ImageView ivThumb;

        public GroupViewHolder(View rootView) {
            super(rootView);
            ButterKnife.bind(this, rootView);
            // A non-recyclable holder is never reused for another position, so one group's tooltip
            // and listener state is not carried to other rows.
            setIsRecyclable(false);
        }
    }

    public GroupAdapter(GroupListener listener, FirestoreListener listener2, NativeAdManager adLoader, int spanMode) {
        // The Firestore base adapter receives GroupDTO.class and listener2; spanMode only picks
        // the ad period.
        super(GroupDTO.class, listener2);
        this.listener3 = listener;
        this.adLoader = adLoader;
        this.spanMode = spanMode;
    }

    @Override
    public int getItemViewType(int position) {
        // native ads are inserted at every Nth position and removed when ads are not allowed
        final int standardAdPeriod = spanMode == 3 ? 10 : 9;
        boolean adTypeAllowed = !AuthManager.isStandardUser() && AuthManager.isFreePlan();
        boolean isAdContent = snapshots.get(position) instanceof NativeAd;
        boolean isAdPosition = ((position + 1) % standardAdPeriod == 0);
        boolean isAdLoaded = adLoader != null && adLoader.hasNativeAd();

        // This method can change snapshots, once the layout pass is over (settleAfterLayout). It
        // drops ads that sit off-period or are not allowed, and inserts the next loaded ad at an
        // empty ad slot.
        if (adTypeAllowed) {
            // An ad already in its slot is kept as it is.
            if (isAdPosition && isAdContent) {
                return 1;
            } else if (isAdContent) {
                // For an ad outside its slot: before settling, it is reported as an ad and a
                // settle is scheduled; while settling, it is removed, and the code falls through
                // to type 2 for the entry that now fills this position.
                if (!settling) { settleAfterLayout(position); return 1; }
                snapshots.remove(position);
            } else if (isAdPosition && isAdLoaded) {
                // For an empty ad slot with an ad ready: before settling, the group is still
                // reported and a settle is scheduled; while settling, the ad is inserted here and
                // the entry at this position moves down one place.
                if (!settling) { settleAfterLayout(position); return 2; }
                NativeAd ad = adLoader.getNativeAd();
                snapshots.add(position, ad);
                return 1;
            }
        } else if (isAdContent) {
            // When ads are not allowed, any ad gets the same deferred removal as an ad outside its
            // slot.
            if (!settling) { settleAfterLayout(position); return 1; }
            snapshots.remove(position);
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Because the type is recomputed here, a bind during settling can also change snapshots
        // before the entry below is read.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            ((NativeAdViewHolder) holder).bindAd((NativeAd) snapshots.get(position));
        } else {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            final GroupDTO groupDTO = (GroupDTO) snapshots.get(position);

            // The thumbnail's minimum size is 144 by 72 pixels.
            groupViewHolder.ivThumb.setMinimumWidth(144);
            groupViewHolder.ivThumb.setMinimumHeight(72);

            if (groupWidth > 0) {
                ViewGroup.LayoutParams layoutParams = groupViewHolder.groupParent.getLayoutParams();
                layoutParams.width = groupWidth;
                groupViewHolder.groupParent.setLayoutParams(layoutParams);
            }

            final Context context = groupViewHolder.itemView.getContext();

            groupViewHolder.txtFolderName.setText(groupDTO.getName());

            // Inactive groups get a red label with white text, and active ones are set back to a
            // transparent background with grey text.
            if (!groupDTO.isActive()) {
                groupViewHolder.txtFolderName.setBackgroundColor(Color.RED);
                groupViewHolder.txtFolderName.setTextColor(Color.WHITE);
            } else {
                groupViewHolder.txtFolderName.setBackgroundColor(Color.TRANSPARENT);
                groupViewHolder.txtFolderName.setTextColor(VideoFileUtils.getColorCompat(context, R.color.deep_grey_font));
            }

            // A spinner is shown while the thumbnail loads, and the app logo is shown if loading
            // fails.
            DisplayConstants.getRequestManager(context)
                    .load(groupDTO.getThumb())
                    .placeholder(AppUtils.createLoadingSpinner(context))
                    .error(BitmapUtils.getDrawableCompat(context, R.drawable.logo))
                    .into(groupViewHolder.ivThumb);

            final TooltipHelper tooltipHelper = new TooltipHelper(groupViewHolder.itemView.getContext());

            // True when the group has no notification date, or when the value stored for this
            // group's code equals that date in milliseconds.
            boolean notificationExpired = groupDTO.getNotificationExpirationDate() == null
                    || tooltipHelper.readExpirationDate(groupDTO.getCode()) == groupDTO.getNotificationExpirationDate().getTime();

            final NewContentTooltipView tooltipView = groupViewHolder.itemView.findViewById(R.id.tv_new_content_tooltip);
            // The tooltip shows only when the notification date is still in the future, the stored
            // value differs from it and the count is nonzero; for example, a date one hour ahead,
            // no matching stored value and an amount of 3 show "3".
            if (groupDTO.getNotificationExpirationDate() == null
                    || System.currentTimeMillis() > groupDTO.getNotificationExpirationDate().getTime() ||
                    notificationExpired || groupDTO.getNotificationAmount() == 0) {
                tooltipView.setVisibility(View.GONE);
            } else {
                tooltipView.setVisibility(View.VISIBLE);
                tooltipView.setTooltipValue(groupDTO.getNotificationAmount());
            }

            // The click listener receives the tooltip view, the helper and the expiry flag
            // computed here.
            groupViewHolder.itemView.setOnClickListener(
                    new GroupTooltipClickListener(
                            groupViewHolder, groupDTO,
                            notificationExpired, tooltipHelper, tooltipView
                    ));
        }
        // Ad holders are marked too, since they do not pass through the GroupViewHolder
        // constructor.
        holder.setIsRecyclable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The plan check is not repeated here, because getItemViewType returns 1 only for ad
        // entries.
        if (viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(NativeAdManager.getLayoutId(), parent, false));
        }
        return new GroupViewHolder(inflater.inflate(R.layout.content_rv_item_groups_overlays_and_audios, parent, false));
    }

}
