/*
 * Binds the activity's upgrade-plan menu button to a debounced click handler that starts a
 * purchase through BillingManager. The button is looked up once, in the constructor. unbind
 * detaches the listener and drops the view reference, and a second call does nothing.
 */
package br.com.eltara;

import android.view.View;

import androidx.annotation.UiThread;

import app.billing.BillingManager;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import java.util.Objects;

public class JavaActivity_ViewBinding implements Unbinder {
    public View upgradePlanButton;

    @UiThread
    public JavaActivity_ViewBinding(final JavaActivity target, View view) {
        // Encontra o botão pelo ID e define o listener de clique
        upgradePlanButton = Utils.findRequiredView(view, R.id.upgradeplan_btn_menu, "method 'upgradeClick'");
        upgradePlanButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                JavaActivity activity = target;
                Objects.requireNonNull(activity);
                // The purchase is started with a null second argument, so no particular item is
                // named by this click.
                BillingManager.startPurchase(activity, null);
            }
        });
    }

    @Override
    public void unbind() {
        // Remove o listener de clique ao desmontar a atividade
        if (upgradePlanButton != null) {
            upgradePlanButton.setOnClickListener(null);
            upgradePlanButton = null;
        }
    }
}
