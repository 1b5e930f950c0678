/*
 * Dismisses the filter dialog when it is cancelled, for example by a back press.
 */
package b.a.a.v2.listeners;

import android.content.DialogInterface;

import br.com.eltara.views.dialog.OverlayFilterDialog;

public class OverlayFilterCancelListener implements DialogInterface.OnCancelListener {

    public final OverlayFilterDialog dialog;

    public OverlayFilterCancelListener(OverlayFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
    }
}
