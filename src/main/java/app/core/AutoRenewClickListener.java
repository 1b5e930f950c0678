/*
 * Handles taps on the subscription screen's auto-renew checkbox. If the tap left the box
 * unchecked, it re-checks it and shows a confirmation fragment in the bottom container. If the box
 * is still checked, it opens the subscription page for the stored product id.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.AppUtils;
import br.com.eltara.YourSubscriptionActivity;
import br.com.eltara.fragments.ConfirmDeactiveAutoRenewal;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;

public class AutoRenewClickListener implements View.OnClickListener {

    public final YourSubscriptionActivity activity;
    public final String productId;

    public AutoRenewClickListener(YourSubscriptionActivity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View view) {
        if (!activity.checkbox_auto_renew.isChecked()) {
            // A CheckBox toggles before its click listener runs, so re-checking here keeps the tap
            // alone from turning renewal off.
            activity.checkbox_auto_renew.setChecked(true);
            String subId = activity.subscriptionId;
            activity.placeholderView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            PurchaseDTO purchase = activity.purchase;
            activity.autoRenewFragment = new ConfirmDeactiveAutoRenewal(purchase);
            Bundle args = new Bundle();
            // The value sent as "expiresIn" is subscriptionId, which SubscriptionResultListener
            // fills with the formatted next expiration date, or " - " when there is none.
            args.putString("expiresIn", subId);
            activity.autoRenewFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().add(R.id.container_fragment_bottom_auto_renew_description, activity.autoRenewFragment).commit();
            ViewGroup container = activity.clContainerFragmentBottomAutoRenewDescription;
            // Making the container clickable and focusable lets it take the touches instead of
            // passing them to the views below it.
            container.setClickable(true);
            container.setFocusable(true);
        } else {
            // This opens the subscription page for productId through AppUtils.
            AppUtils.openSubscription(activity, productId);
        }
    }
}
