/*
 * Dialog button listener that cancels the dialog it belongs to for any button index; the
 * constructor stores nothing from the adapter it receives.
 */
package app.ui.gallery;

import android.content.DialogInterface;

import br.com.eltara.adapters.GaleriaProjetosAdapter;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(GaleriaProjetosAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
