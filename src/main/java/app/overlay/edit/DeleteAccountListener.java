package app.overlay.edit;

import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.fragments.ConfirmDeleteAccount;

/**
 * Dialog listener whose only action is closing the dialog on cancel; the account fragment is held
 * but never used here.
 */
public class DeleteAccountListener implements ConfirmDialog.ConfirmListener {

    public final ConfirmDeleteAccount account;
    public final ConfirmDialog dialog;

    public DeleteAccountListener(ConfirmDeleteAccount account, ConfirmDialog dialog) {
        this.account = account;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        // Confirming does nothing here
    }

    @Override
    public void onCancel() {
        // Cancel only dismisses; no account state is touched.
        dialog.dismiss();
    }
}
