/*
 * Shows the signed-in user's plan screen: a plan logo, badges for standard users and testers, the
 * auto-renew checkbox and, when a last purchase id exists, a Firestore fetch of that purchase.
 * onCreate binds the views, stores AuthManager.instance in planState and hides the plan-specific
 * views, then calls refreshPlanUi once refreshUserState reports onResolved. refreshPlanUi resets
 * the visibility of each view it toggles before deciding again, so it can also run after a
 * successful purchase result. While the auto-renew fragment is set, a back press removes it before
 * the screen can close.
 */
package br.com.eltara;

import android.text.TextUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.core.BaseActivity;
import app.core.DisplayConstants;
import app.core.SubscriptionResultListener;
import app.billing.AuthManager;
import app.firebase.FirestoreRepository;

import br.com.eltara.fragments.ConfirmDeactiveAutoRenewal;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentReference;

public class YourSubscriptionActivity extends BaseActivity {

    public static View placeholderView;

    @BindView(R.id.iv_plan_logo)
    public ImageView ivPLanLogo;
    @BindView(R.id.iv_standard_user)
    public ImageView iv_standard_user;
    @BindView(R.id.tv_user_tester_label) public TextView txt_user_tester_label;
    @BindView(R.id.ll_click_area_checkbox_auto_renewal) public LinearLayout ll_click_area_checkbox_auto_renewal;
    @BindView(R.id.cl_action_btn_container_go_to_payment_at_your_subscription) public RelativeLayout groupUpgradePlan;

    @BindView(R.id.txt_period_plan_label_at_your_subscription) public TextView tvPeriodPlanLabel;
    @BindView(R.id.txt_obtained_on) public TextView tvObtainedOn;
    @BindView(R.id.txt_available_until) public TextView tvAvailableUntil;

    @BindView(R.id.checkbox_auto_renew) public CheckBox checkbox_auto_renew;
    @BindView(R.id.container_fragment_bottom_auto_renew_description) public ConstraintLayout clContainerFragmentBottomAutoRenewDescription;
    @BindView(R.id.groupSubscriptionInfo) public LinearLayout groupSubscriptionInfo;

    /**
     * removeAutoRenewFragment clears this after removing the fragment, and onBackPressed reads it
     * to decide whether back closes the fragment or the screen.
     */
    public ConfirmDeactiveAutoRenewal autoRenewFragment;
    /**
     * Assigned AuthManager.instance in onCreate; refreshPlanUi reads planState.session, so it must
     * not run before that assignment.
     */
    public AuthManager planState;

    public PurchaseDTO purchase;
    public String subscriptionId;

    /**
     * First restores a baseline so nothing from an earlier plan stays visible, then picks one logo
     * in the order pro, club, otherwise free; only the club branch hides the upgrade button. The
     * tester and standard badges are set independently of the plan and of each other. Only a
     * non-free plan with a logged-in session and a loaded user updates the checkbox or starts the
     * purchase lookup.
     */
    public final void refreshPlanUi(){

        txt_user_tester_label.setVisibility(View.GONE);
        iv_standard_user.setVisibility(View.GONE);
        ll_click_area_checkbox_auto_renewal.setVisibility(View.GONE);

        ivPLanLogo.setVisibility(View.VISIBLE);
        groupSubscriptionInfo.setVisibility(View.GONE);
        groupUpgradePlan.setVisibility(View.VISIBLE);

        if(AuthManager.isProPlan()){
            Drawable proDrawable = getResources().getDrawable(R.drawable.ic_plan_pro);
            DisplayConstants.getRequestManager(getApplicationContext()).load(proDrawable).into(ivPLanLogo);
        }else if (AuthManager.isClubPlan()) {
            Drawable proDrawable = getResources().getDrawable(R.drawable.ic_plan_club);
            DisplayConstants.getRequestManager(getApplicationContext()).load(proDrawable).into(ivPLanLogo);
            groupUpgradePlan.setVisibility(View.GONE);
        }else {
            Drawable proDrawable = getResources().getDrawable(R.drawable.ic_plan_free);
            DisplayConstants.getRequestManager(getApplicationContext()).load(proDrawable).into(ivPLanLogo);
            groupSubscriptionInfo.setVisibility(View.GONE);
        }

        if(AuthManager.isStandardUser()){
            iv_standard_user.setVisibility(View.VISIBLE);
        }

        if(AuthManager.isTester()){
            txt_user_tester_label.setVisibility(View.VISIBLE);
        }

        if(!AuthManager.isFreePlan()){

            AuthManager.Session session = planState.session;
            UserFirestoreDTO user = AuthManager.instance.user;

            if(session.isLoggedIn() && user != null) {

                checkbox_auto_renew.setChecked(user.isAutoRenewing());

                // The purchase document is fetched only when TextUtils.isEmpty returns false for the
                // stored last-purchase id.
                if (!TextUtils.isEmpty(user.getLastPurchase())) {
                    // fetch the user's last purchase document
                    DocumentReference purchaseRefUserPurchase = FirestoreRepository.getInstance().userDocument()
                            .collection("purchases")
                            .document(user.getLastPurchase());
                    // The dialog is shown before the asynchronous get starts, and the result is
                    // delivered to the listener built with this activity.
                    showLoadingDialog(true);
                    purchaseRefUserPurchase.get().addOnCompleteListener(new SubscriptionResultListener(this));
                }
            }
        }
    }

    @NonNull
    public final SpannableStringBuilder buildStyledText(String firstPart, String secondPart){

        String prefixRef = "$start_ref$ ";
        String suffixRef = "$end_ref$";

        String text = firstPart + prefixRef + secondPart + suffixRef;

        SpannableStringBuilder textBuilder = new SpannableStringBuilder(text);

        ForegroundColorSpan defaultFont = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.padrao));
        // indexOf takes the first match, so if firstPart itself contained a marker the spans would
        // start at the wrong place.
        textBuilder.setSpan(defaultFont, text.indexOf(prefixRef), text.indexOf(suffixRef), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        textBuilder.setSpan(boldStyle, text.indexOf(prefixRef), text.indexOf(suffixRef), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // remove the markers, keeping the styled text between them
        int prefixStart = textBuilder.toString().indexOf(prefixRef);
        textBuilder.replace(prefixStart, prefixStart + prefixRef.length(), "");
        int suffixStart = textBuilder.toString().indexOf(suffixRef);
        textBuilder.replace(suffixStart, suffixStart + suffixRef.length(), "");

        return textBuilder;
    }

    /**
     * Removes the fragment, stops its container from taking clicks and focus, then clears the
     * field so the next back press finishes the screen.
     */
    public void removeAutoRenewFragment() {

        getSupportFragmentManager()
                .beginTransaction()
                .remove(autoRenewFragment)
                .commit();

        clContainerFragmentBottomAutoRenewDescription.setClickable(false);
        clContainerFragmentBottomAutoRenewDescription.setFocusable(false);

        autoRenewFragment  = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 888 is the request code the upgrade button passes to
        // BillingManager.startPurchaseForResult; because only RESULT_OK redraws the plan, a
        // cancelled purchase leaves the screen unchanged.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPlanUi();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (autoRenewFragment != null) {
            removeAutoRenewFragment();
        }else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_subscription);
        // ButterKnife.bind constructs YourSubscriptionActivity_ViewBinding, which fills the bound
        // fields and the back and upgrade click handlers; until this line the fields are null.
        ButterKnife.bind(this, this.getWindow().getDecorView());
        // Must come before refreshUserState, whose callback leads into refreshPlanUi.
        planState = AuthManager.instance;

        // Until the user state resolves, the logo is the only view shown among those that
        // refreshPlanUi toggles.
        groupUpgradePlan.setVisibility(View.GONE);
        txt_user_tester_label.setVisibility(View.GONE);
        iv_standard_user.setVisibility(View.GONE);
        ll_click_area_checkbox_auto_renewal.setVisibility(View.GONE);

        ivPLanLogo.setVisibility(View.VISIBLE);
        groupSubscriptionInfo.setVisibility(View.GONE);
        ll_click_area_checkbox_auto_renewal.setVisibility(View.GONE);

        refreshUserState(new GracePeriodCallback() {
            @Override
            public void onResolved() {
                refreshPlanUi();
            }
        });
    }

    @Override
    public void onRestart() {

        super.onRestart();
        // When the user returns to this screen, only the checkbox is synced again from the cached
        // user, without a full refreshPlanUi or a new fetch.
        UserFirestoreDTO user = AuthManager.instance.user;
        if (user != null) {
            checkbox_auto_renew.setChecked(user.isAutoRenewing());
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }
}
