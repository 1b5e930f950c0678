/*
 * Handles a tap on a gallery group row: it first records a pending new-content badge as seen
 * through TooltipHelper, then hands the group to the adapter's listener3.
 */
package app.ui.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.TooltipHelper;

import br.com.eltara.adapters.GroupAdapter;
import br.com.eltara.componentes.NewContentTooltipView;
import br.com.eltara.models.GroupDTO;

/**
 * Tap on a group row: an unseen "new content" badge is marked seen (its expiration date stored
 * under the group code) and hidden, then the adapter's group listener opens the group.
 */
public class GroupTooltipClickListener implements View.OnClickListener {
    public final GroupAdapter.GroupViewHolder holder;
    public final GroupDTO group;
    /**
     * seen is fixed when the row is bound, so each tap through this listener repeats the save
     * until the row is bound again.
     */
    public final boolean seen;
    public final TooltipHelper tooltipHelper;
    public final NewContentTooltipView tooltipView;

    public GroupTooltipClickListener(GroupAdapter.GroupViewHolder holder, GroupDTO group, boolean seen,
                                     TooltipHelper tooltipHelper, NewContentTooltipView tooltipView) {
        this.holder = holder;
        this.group = group;
        this.seen = seen;
        this.tooltipHelper = tooltipHelper;
        this.tooltipView = tooltipView;
    }

    @Override
    public void onClick(View v) {
        if (!seen && group.getNotificationExpirationDate() != null) {
            tooltipHelper.saveExpirationDate(group.getCode(), group.getNotificationExpirationDate().getTime());
            tooltipView.setVisibility(View.GONE);
        }
        // The adapter is found through the RecyclerView the row is attached to, so the row must
        // still be attached when it is tapped.
        GroupAdapter adapter = (GroupAdapter) ((RecyclerView) holder.itemView.getParent()).getAdapter();
        // When no listener is set, the tap only updates the badge.
        if (adapter.listener3 != null) {
            adapter.listener3.onGroupClick(group);
        }
    }
}
