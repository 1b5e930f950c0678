/*
 * Sets QuataNix.huePicker and saturationPicker by finding the required views with ids hueBar and
 * satValBox under the given root and casting each to its picker type. A missing view or wrong type
 * raises an error naming the field. unbind does nothing.
 */
package br.com.eltara.componentes.quatanix;

import android.view.View;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class QuataNix_ViewBinding implements Unbinder {
    @UiThread
    public QuataNix_ViewBinding(QuataNix quataNix, View view) {
        quataNix.huePicker = Utils.castView(Utils.findRequiredView(view, R.id.hueBar, "field 'huePicker'"), R.id.hueBar, "field 'huePicker'", HuePicker.class);
        quataNix.saturationPicker = Utils.castView(Utils.findRequiredView(view, R.id.satValBox, "field 'saturationPicker'"), R.id.satValBox, "field 'saturationPicker'", SaturationPicker.class);
    }

    @Override
    public void unbind() {
    }
}
