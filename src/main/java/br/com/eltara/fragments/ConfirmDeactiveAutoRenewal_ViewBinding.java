package br.com.eltara.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import c.b.c_2;

/**
 * Binds the background image view and checks the container view exists with the expected type.
 */
public class ConfirmDeactiveAutoRenewal_ViewBinding implements Unbinder {

    @UiThread
    public ConfirmDeactiveAutoRenewal_ViewBinding(ConfirmDeactiveAutoRenewal confirmDeactiveAutoRenewal, View view) {

        View bgView = c_2.c(view, R.id.iv_bg_auto_renewal_bottom_fragment, "field 'ivBgBitmapBlurContainer'");

        confirmDeactiveAutoRenewal.ivBgBitmapBlurContainer =
                        c_2.b(bgView, R.id.iv_bg_auto_renewal_bottom_fragment, "field 'ivBgBitmapBlurContainer'", ImageView.class);

        View containerView = c_2.c(view, R.id.container_confirm_renewal_fragment, "field 'clConfirmRenewalContainerFragment'");

        // The result is discarded; the call only makes binding fail if the container view is
        // missing or of another type.
        c_2.b(containerView, R.id.container_confirm_renewal_fragment, "field 'clConfirmRenewalContainerFragment'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        // nothing to release
    }
}
