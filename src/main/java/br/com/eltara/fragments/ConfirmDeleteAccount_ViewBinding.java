/*
 * Used by ButterKnife.bind in the account-deletion fragment to find the background ImageView by id
 * and assign it to the fragment's field; unbind leaves that field set.
 */
package br.com.eltara.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ConfirmDeleteAccount_ViewBinding implements Unbinder {

    @UiThread
    public ConfirmDeleteAccount_ViewBinding(ConfirmDeleteAccount target, View view) {

        // findRequiredView and castView throw if the id is missing or the view is not an
        // ImageView.
        View bgView = Utils.findRequiredView(view, R.id.iv_bg_delete_account_bottom_fragment, "field 'ivBgBitmapBlurContainer'");

        target.ivBgBitmapBlurContainer =
                Utils.castView(bgView, R.id.iv_bg_delete_account_bottom_fragment, "field 'ivBgBitmapBlurContainer'", ImageView.class);

    }

    @Override
    public void unbind() {
        // nothing to release
    }
}
