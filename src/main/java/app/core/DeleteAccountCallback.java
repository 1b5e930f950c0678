/*
 * An empty implementation of the delete-account host interface, built from an access-data
 * activity.
 */
package app.core;

import br.com.eltara.AccessDataActivity;
import br.com.eltara.fragments.ConfirmDeleteAccount;

public class DeleteAccountCallback implements ConfirmDeleteAccount.DeleteAccountHost {

    public DeleteAccountCallback(AccessDataActivity activity) {
    }
}
