/*
 * Shows the skies from the FirestoreAdapter snapshots as a selectable list, with a none entry at
 * position 0, and sends taps to the hosting SkyActivity. onBindViewHolder passes snapshot
 * position-1 to SkyHolderView.bind, which draws the selection frame, plan badge and thumbnail. A
 * tap calls onSkySelected. That method records selectedPosition and redraws every row. It then
 * lets the activity apply the sky or, for a sky above the user's plan, reapplies the activity's
 * current sky and opens a payment dialog.
 */
package br.com.eltara.adapters;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DisplayConstants;
import app.ui.gallery.FirestoreAdapter;
import app.ui.gallery.FirestoreListener;
import app.billing.AuthManager;
import app.billing.TooltipHelper;
import app.ui2.AppUtils;

import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.SkyDTO;
import br.com.eltara.views.dialog.CallToPaymentDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.GlideException;

import app.model2.PlanTier;
import app.media.BitmapUtils;

public class SkyAdapter extends FirestoreAdapter<SkyDTO, RecyclerView.ViewHolder> {
    /**
     * When non-null this must be a SkyActivity, because onSkySelected casts it. When it is null, a
     * tap only moves the selection frame.
     */
    public SkyHost host;
    /**
     * Adapter position of the highlighted row, where 0 is the none entry. It starts at 0, so none
     * is highlighted until the first tap.
     */
    public int selectedPosition;

    public SkyAdapter(SkyHost hostClick, FirestoreListener dataSource) {
        super(SkyDTO.class, dataSource);
        host = hostClick;
    }

    /**
     * Runs on every row tap. The selection frame moves before any check, so it also moves to a sky
     * that is then turned down offline or for its plan.
     */
    public static void onSkySelected(SkyAdapter adapter, SkyDTO skyDto, int position) {
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();

        if (adapter.host != null) {
            SkyActivity activity = (SkyActivity) adapter.host;
            // Offline, only the version already loaded in the activity can be selected
            if (!AppUtils.isNetworkAvailable(activity) && skyDto != null) {
                // The loaded sky is matched by comparing its duration field with the DTO's
                // version. If no sky is loaded, every sky is turned down while offline, but the
                // none entry is still allowed.
                if (activity.sky == null || activity.sky.duration != skyDto.getVersion()) {
                    Toast.makeText(activity, R.string.no_internet_error, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Plans are compared by number. Example: a sky with plan 2 and a user whose level is 1
            // opens the payment dialog, while equal values select the sky.
            PlanTier userPlan = AuthManager.instance.user.getPlanEnum();
            if (skyDto != null && skyDto.getPlan() > userPlan.level) {
                // Reapplying the activity's current skyDto keeps the locked sky from being
                // applied. The dialog offers PRO for a PRO sky and CLUB for any other plan.
                activity.selectSky(activity.skyDto);
                PlanTier plan = skyDto.getPlanEnum();

                CallToPaymentDialog dialog = new CallToPaymentDialog(activity);
                dialog.setPlan(plan == PlanTier.PRO ? CallToPaymentDialog.PaymentPlan.PRO : CallToPaymentDialog.PaymentPlan.CLUB);
                dialog.show(null);
            } else {
                String skyCode = skyDto == null ? "None" : skyDto.getName();
                String logMessage = new StringBuilder("Selected Sky ").append(skyCode).toString();
                FirebaseCrashlytics.getInstance().log(logMessage);
                // Choosing a sky, or none, resets the activity's selectedColor to 0 before the
                // selection is passed to selectSky.
                activity.selectedColor = 0;
                activity.selectSky(skyDto);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 skies give 6 rows, the extra one being the none entry at position 0. With no
        // skies the count is 0, so the none entry is not shown either.
        return super.getItemCount() > 0 ? super.getItemCount() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (position > 0) {
            // Row n shows snapshot n-1, so position 1 is the first sky.
            SkyDTO skyDto = (SkyDTO) getSnapshot(position - 1);
            ((SkyHolderView) holder).bind(skyDto, position);
        } else {
            ((SkyHolderView) holder).bind(null, position);
        }

        // Rows here may be reused, so bind sets the selection frame, the plan icon and the click
        // listener on every call.
        holder.setIsRecyclable(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = new SkyHolderView(inflater.inflate(R.layout.content_rv_sky, parent, false));

        return vh;
    }

    /**
     * This interface has no methods. The adapter uses the host only by casting it to SkyActivity.
     */
    public interface SkyHost {

    }

    public class SkyHolderView extends RecyclerView.ViewHolder {
        @BindView(R.id.itemImage)
        public ImageButton thumbView;

        @BindView(R.id.image_plan_ic)
        public ImageView planIcon;

        @BindView(R.id.inactive_view)
        public ImageView inactiveView;

        @BindView(R.id.selected)
        public RelativeLayout selected;

        public SkyHolderView(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(SkyDTO skyDto, int position) {
            // Selection is tracked by adapter position. notifyDataSetChanged in onSkySelected
            // rebinds every row, so each row compares itself with the new selectedPosition.
            selected.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            Context context = thumbView.getContext();

            if (skyDto != null) {
                if (!skyDto.isActive()) {
                    inactiveView.setVisibility(View.VISIBLE);
                } else {
                    inactiveView.setVisibility(View.GONE);
                }

                int drawable = R.drawable.ic_plan_free;
                if (skyDto.getPlanEnum() == PlanTier.PRO) {
                    drawable = R.drawable.ic_plan_pro;
                } else if (skyDto.getPlanEnum() == PlanTier.CLUB) {
                    drawable = R.drawable.ic_plan_club;
                }
                DisplayConstants.getRequestManager(planIcon.getContext())
                        .load(drawable)
                        .into(planIcon);

                planIcon.setVisibility(View.VISIBLE);

                // Shows a spinner while the thumbnail loads and the alert icon if it fails. A
                // failure is logged to Crashlytics, and returning false lets Glide apply the error
                // drawable.
                DisplayConstants.getRequestManager(context)
                        .load(skyDto.getLinkThumb())
                        .placeholder(AppUtils.createLoadingSpinner(context))
                        .error(BitmapUtils.getDrawableCompat(context, R.drawable.alert_circle))
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                FirebaseCrashlytics.getInstance().log(model.toString());
                                FirebaseCrashlytics.getInstance().recordException(e);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(thumbView);

                // A new helper is made on each bind to show or hide the new-content tooltip. The
                // click listener below keeps the same instance.
                TooltipHelper tooltip = new TooltipHelper(context, itemView);
                tooltip.updateVisibility(skyDto, R.id.tv_new_item_tooltip);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tooltip is dismissed before the selection logic runs, so it goes
                        // away even when the sky is turned down.
                        tooltip.dismissTooltip(skyDto, R.id.tv_new_item_tooltip);
                        onSkySelected(SkyAdapter.this, skyDto, position);
                    }
                });
            } else {
                // The none row shows a cancel icon with no plan badge. Its tap passes null through
                // onSkySelected to selectSky.
                planIcon.setVisibility(View.GONE);
                DisplayConstants.getRequestManager(context)
                        .load(R.drawable.cancel)
                        .into(thumbView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSkySelected(SkyAdapter.this, null, position);
                    }
                });
            }
        }
    }
}
