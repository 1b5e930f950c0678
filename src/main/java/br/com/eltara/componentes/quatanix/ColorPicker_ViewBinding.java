/*
 * Sets ColorPicker.backgroundColor by finding the required view with that id under the given root
 * and casting it to ImageView. The quoted field name labels the error when the view is absent or
 * has the wrong type. unbind does nothing.
 */
package br.com.eltara.componentes.quatanix;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ColorPicker_ViewBinding implements Unbinder {
    @UiThread
    public ColorPicker_ViewBinding(ColorPicker colorPicker, View view) {
        colorPicker.backgroundColor = Utils.castView(Utils.findRequiredView(view, R.id.backgroundColor, "field 'backgroundColor'"), R.id.backgroundColor, "field 'backgroundColor'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
