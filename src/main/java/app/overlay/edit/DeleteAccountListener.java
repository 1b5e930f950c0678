/*
 * Handles the buttons of the account-deletion confirm dialog. Confirming dismisses the dialog and
 * removes the user's Firestore document. It then deletes the current auth user and, only when that
 * task succeeds, signs out and finishes the host activity with result code 17001. Any failure
 * shows a generic error toast instead.
 */
package app.overlay.edit;

import android.app.Activity;
import android.widget.Toast;

import app.billing.AuthManager;
import app.firebase.FirestoreRepository;
import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.free.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import br.com.eltara.fragments.ConfirmDeleteAccount;

/**
 * Last step of account deletion: confirm deletes the account, cancel only closes the dialog.
 */
public class DeleteAccountListener implements ConfirmDialog.ConfirmListener {

    /**
     * Supplies the host activity that the deletion callback signs out, sets a result on and
     * finishes.
     */
    public final ConfirmDeleteAccount account;
    public final ConfirmDialog dialog;

    public DeleteAccountListener(ConfirmDeleteAccount account, ConfirmDialog dialog) {
        this.account = account;
        this.dialog = dialog;
    }

    /**
     * Deletes the user's document and the signed-in account, signs out and closes the access-data
     * screen with the logout result.
     */
    @Override
    public void onConfirm() {
        dialog.dismiss();
        final Activity activity = account.getActivity();
        // This delete is not awaited, so the account deletion below starts at once, whatever the
        // outcome of the document delete.
        FirestoreRepository.getInstance().userDocument().delete();
        // Requires a signed-in user. Passing the activity ties the completion listener to that
        // activity's lifecycle.
        AuthManager.instance.session.auth.getCurrentUser().delete()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            AuthManager.instance.signOut(activity);
                            activity.setResult(17001);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
