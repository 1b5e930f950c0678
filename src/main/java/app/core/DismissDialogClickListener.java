/*
 * A click listener that closes the overlay text activity's delete dialog; the dialog field is read
 * at click time, so it must be set by then.
 */
package app.core;

import android.view.View;

import br.com.eltara.OverlayTextActivity;

public class DismissDialogClickListener implements View.OnClickListener {
    public final OverlayTextActivity activity;

    public DismissDialogClickListener(OverlayTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.deleteDialog.dismiss();
    }

}
