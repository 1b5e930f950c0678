/*
 * Wires the deactivate-auto-renewal fragment's views when ButterKnife.bind runs. It sets the
 * background ImageView field and checks that the container view exists and is a ConstraintLayout,
 * keeping no reference to it. unbind releases nothing, so the field keeps its view.
 */
package br.com.eltara.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ConfirmDeactiveAutoRenewal_ViewBinding implements Unbinder {

    @UiThread
    public ConfirmDeactiveAutoRenewal_ViewBinding(ConfirmDeactiveAutoRenewal confirmDeactiveAutoRenewal, View view) {

        View bgView = Utils.findRequiredView(view, R.id.iv_bg_auto_renewal_bottom_fragment, "field 'ivBgBitmapBlurContainer'");

        confirmDeactiveAutoRenewal.ivBgBitmapBlurContainer =
                        Utils.castView(bgView, R.id.iv_bg_auto_renewal_bottom_fragment, "field 'ivBgBitmapBlurContainer'", ImageView.class);

        // Throws if the id is absent; the cast result is discarded, so this serves only as a
        // layout check.
        View containerView = Utils.findRequiredView(view, R.id.container_confirm_renewal_fragment, "field 'clConfirmRenewalContainerFragment'");

        Utils.castView(containerView, R.id.container_confirm_renewal_fragment, "field 'clConfirmRenewalContainerFragment'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // nothing to release
    }
}
