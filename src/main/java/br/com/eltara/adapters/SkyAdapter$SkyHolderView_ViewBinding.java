/*
 * Fills the four view fields of SkyAdapter.SkyHolderView from an inflated sky row, finding each
 * child by resource id and checking its type. The binding holds no references, so unbind has
 * nothing to release.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SkyAdapter$SkyHolderView_ViewBinding implements Unbinder {

    @UiThread
    public SkyAdapter$SkyHolderView_ViewBinding(SkyAdapter.SkyHolderView target, View view) {
        target.inactiveView = Utils.castView(Utils.findRequiredView(view, R.id.inactive_view, "field 'inactiveView'"), R.id.inactive_view, "field 'inactiveView'", ImageView.class);
        // The itemImage view in the row layout must be an ImageButton, not just an ImageView, or
        // castView throws for this field.
        target.thumbView = Utils.castView(Utils.findRequiredView(view, R.id.itemImage, "field 'thumbView'"), R.id.itemImage, "field 'thumbView'", ImageButton.class);
        target.selected = Utils.castView(Utils.findRequiredView(view, R.id.selected, "field 'selected'"), R.id.selected, "field 'selected'", RelativeLayout.class);
        target.planIcon = Utils.castView(Utils.findRequiredView(view, R.id.image_plan_ic, "field 'planIcon'"), R.id.image_plan_ic, "field 'planIcon'", ImageView.class);
    }

    public void unbind() {

    }
}
