/*
 * Binds the two views of one colour row by id and casts them to their widget types. No listeners
 * are attached here, because the holder sets its own click listener after binding.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ColorSquareAdapter$ColorHolderView_ViewBinding implements Unbinder {
    @UiThread
    public ColorSquareAdapter$ColorHolderView_ViewBinding(ColorSquareAdapter.ColorHolderView viewHolder, View view) {
        // A missing id or a wrong widget type makes the lookup fail with the given description.
        View view2 = Utils.findRequiredView(view, R.id.itemImage, "field 'colorButton'");
        viewHolder.colorButton = Utils.castView(view2, R.id.itemImage, "field 'colorButton'", ImageButton.class);
        view2 = Utils.findRequiredView(view, R.id.selected, "field 'selected'");
        viewHolder.selected = Utils.castView(view2, R.id.selected, "field 'selected'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // No views or listeners are kept here, so there is nothing to release.
    }
}
