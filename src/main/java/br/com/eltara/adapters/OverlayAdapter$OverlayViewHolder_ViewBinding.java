/*
 * Fills each view field of an OverlayAdapter.OverlayViewHolder from an inflated overlay row. It
 * looks up every child by its resource id and casts it to the type the field declares. All lookups
 * run once, in the constructor. The binding keeps no reference to the holder or the view, so
 * unbind has nothing to release.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.eltara.componentes.NewContentTooltipView;
import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class OverlayAdapter$OverlayViewHolder_ViewBinding implements Unbinder {

    @UiThread
    public OverlayAdapter$OverlayViewHolder_ViewBinding(OverlayAdapter.OverlayViewHolder target, View view) {
        // Utils.findRequiredView throws when an id is absent, and Utils.castView throws when the
        // view has another class; both messages carry the quoted field text. The row layout must
        // therefore hold all eight ids with matching view types.
        target.overlayParent = Utils.castView(Utils.findRequiredView(view, R.id.overlayParent, "field 'overlayParent'"), R.id.overlayParent, "field 'overlayParent'", ConstraintLayout.class);
        target.iv_thumb = Utils.castView(Utils.findRequiredView(view, R.id.iv_rv_item_thumbnail, "field 'iv_thumb'"), R.id.iv_rv_item_thumbnail, "field 'iv_thumb'", ImageView.class);
        target.planBanner = Utils.castView(Utils.findRequiredView(view, R.id.image_plan_ic, "field 'planBanner'"), R.id.image_plan_ic, "field 'planBanner'", ImageView.class);
        target.imageViewDownloaded = Utils.castView(Utils.findRequiredView(view, R.id.image_view_downloaded, "field 'imageViewDownloaded'"), R.id.image_view_downloaded, "field 'imageViewDownloaded'", ImageView.class);
        target.icFavorite = Utils.castView(Utils.findRequiredView(view, R.id.ic_favotive, "field 'icFavorite'"), R.id.ic_favotive, "field 'icFavorite'", ImageView.class);
        target.inactiveView = Utils.castView(Utils.findRequiredView(view, R.id.inactive_view, "field 'inactiveView'"), R.id.inactive_view, "field 'inactiveView'", ImageView.class);
        target.tooltipView = Utils.castView(Utils.findRequiredView(view, R.id.tv_new_item_tooltip, "field 'tooltipView'"), R.id.tv_new_item_tooltip, "field 'tooltipView'", NewContentTooltipView.class);
        target.iconMediaType = Utils.castView(Utils.findRequiredView(view, R.id.image_type_view, "field 'iconMediaType'"), R.id.image_type_view, "field 'iconMediaType'", ImageView.class);
    }

    public void unbind() {

    }
}
