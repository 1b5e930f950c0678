/*
 * Confirm-dialog listener that calls AppUtils.openSubscriptions with the stored context on confirm
 * and does nothing on cancel.
 */
package app.ui2;

import android.content.Context;

import br.com.eltara.componentes.ConfirmDialog;

public final class ConfirmAction implements ConfirmDialog.ConfirmListener {
	public final Context context;

	public ConfirmAction(Context context) {
		this.context = context;

	}

	@Override
	public void onConfirm() {
		AppUtils.openSubscriptions(context);
	}

	@Override
	public void onCancel() {

	}
}
