/*
 * Binds GaleriaActivityOLD's btBack to onClickBack through a debounced listener and keeps that
 * view in backView. Because unbind does nothing, the listener stays attached.
 */
package br.com.eltara;

import android.view.View;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GaleriaActivityOLD_ViewBinding implements Unbinder {
    public View backView;

    @UiThread
    public GaleriaActivityOLD_ViewBinding(final GaleriaActivityOLD target, View source) {
        // Throws when the layout has no btBack, so this screen's layout must define it.
        View back = Utils.findRequiredView(source, R.id.btBack, "method 'onClickBack'");
        this.backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBack(view);
            }
        });

    }

    @Override
    public void unbind() {
    }
}
