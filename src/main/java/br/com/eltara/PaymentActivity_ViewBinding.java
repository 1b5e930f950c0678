/*
 * Connects a PaymentActivity to the views of its layout and sends their clicks back into it, using
 * ButterKnife's Utils and DebouncingOnClickListener. The constructor looks up each required view
 * by id in the source root, casts it and stores it in the activity's fields, and attaches
 * listeners to the eight clickable views. The payment button's listener runs the whole purchase:
 * it checks readiness and the paywall, then looks for an active subscription that matches the
 * stored purchase and launches either a replacement or a fresh purchase. unbind reverses all of
 * this and must run at most once per binding.
 */
package br.com.eltara;

import app.billing.AuthManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binder for one activity instance: it holds the target plus a reference to every view that got a
 * click listener.
 */
public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind. unbind treats null as the sign that the bindings
   * are already cleared.
   */
  public PaymentActivity target;

  /**
   * This and the seven View fields below are kept only so unbind can remove their listeners.
   */
  public View proSelectionView;

  public View clubSelectionView;

  public View per1monthView;

  public View per3monthsView;

  public View per6monthsView;

  public View per1yearView;

  public View paymentButtonView;

  public View backButtonView;

  /**
   * Each description string names the field and method involved, so the error raised for a missing
   * id or a wrong view type points at the binding that failed.
   */
  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    // Views that need both a typed field and a listener are found once as plain View, then cast.
    // Field-only views use findRequiredViewAsType in one step.
    view = Utils.findRequiredView(source, R.id.pro_selection_btn, "field 'rvProSelectionButton' and method 'changeToProScreen'");
    target.rvProSelectionButton = Utils.castView(view, R.id.pro_selection_btn, "field 'rvProSelectionButton'", RelativeLayout.class);
    proSelectionView = view;
    // The debouncing listener ignores further clicks that arrive before it re-enables itself on
    // the main thread, so a fast double tap runs doClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeToProScreen();
      }
    });
    target.imgProIcon = Utils.findRequiredViewAsType(source, R.id.pro_icon_payment, "field 'imgProIcon'", ImageView.class);
    target.txtProTypePayment = Utils.findRequiredViewAsType(source, R.id.pro_type_payment, "field 'txtProTypePayment'", TextView.class);
    target.txtProTipsPayment = Utils.findRequiredViewAsType(source, R.id.pro_tips_payment, "field 'txtProTipsPayment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.club_selection_btn, "field 'rvClubSelectionButton' and method 'changeToClubScreen'");
    target.rvClubSelectionButton = Utils.castView(view, R.id.club_selection_btn, "field 'rvClubSelectionButton'", RelativeLayout.class);
    clubSelectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.changeToClubScreen();
      }
    });
    target.imgClubIcon = Utils.findRequiredViewAsType(source, R.id.club_icon_payment, "field 'imgClubIcon'", ImageView.class);
    target.txtClubTypePayment = Utils.findRequiredViewAsType(source, R.id.club_type_payment, "field 'txtClubTypePayment'", TextView.class);
    target.txtClubTipsPayment = Utils.findRequiredViewAsType(source, R.id.club_tips_payment, "field 'txtClubTipsPayment'", TextView.class);
    target.txtPopularity = Utils.findRequiredViewAsType(source, R.id.popularity_label, "field 'txtPopularity'", TextView.class);
    target.txtLabelAbovePrice = Utils.findRequiredViewAsType(source, R.id.label_above_price, "field 'txtLabelAbovePrice'", TextView.class);
    target.txtPlanPrice = Utils.findRequiredViewAsType(source, R.id.plan_price, "field 'txtPlanPrice'", TextView.class);
    target.txtTotalPrice = Utils.findRequiredViewAsType(source, R.id.total_price_label, "field 'txtTotalPrice'", TextView.class);
    target.txtTotalPriceBefore = Utils.findRequiredViewAsType(source, R.id.total_price_label_before, "field 'txtTotalPriceBefore'", TextView.class);
    target.txtTitlePriceTip = Utils.findRequiredViewAsType(source, R.id.title_price_tip, "field 'txtTitlePriceTip'", TextView.class);
    target.txtPriceTip = Utils.findRequiredViewAsType(source, R.id.price_tip, "field 'txtPriceTip'", TextView.class);
    target.llButtonsSet = Utils.findRequiredViewAsType(source, R.id.buttons_set_container, "field 'llButtonsSet'", LinearLayout.class);
    target.rvPeriodButtons = Utils.findRequiredViewAsType(source, R.id.club_payment_period_btns_container, "field 'rvPeriodButtons'", RelativeLayout.class);
    // All four period buttons call the same selectSubscription, which receives the clicked view so
    // it can tell which period was chosen.
    view = Utils.findRequiredView(source, R.id.per1month_btn, "field 'llPer1monthBtn' and method 'selectSubscription'");
    target.llPer1monthBtn = Utils.castView(view, R.id.per1month_btn, "field 'llPer1monthBtn'", LinearLayout.class);
    per1monthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to LinearLayout. The index and method arguments only
        // label the error if that cast fails.
        target.selectSubscription(Utils.castParam(clicked, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
      }
    });
    target.txtPer1month = Utils.findRequiredViewAsType(source, R.id.per1month_btn_period_label, "field 'txtPer1month'", TextView.class);
    target.txtPer1monthOffLabel = Utils.findRequiredViewAsType(source, R.id.per1month_btn_economy_label, "field 'txtPer1monthOffLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.per3months_btn, "field 'llPer3monthsBtn' and method 'selectSubscription'");
    target.llPer3monthsBtn = Utils.castView(view, R.id.per3months_btn, "field 'llPer3monthsBtn'", LinearLayout.class);
    per3monthsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSubscription(Utils.castParam(clicked, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
      }
    });
    target.txtPer3months = Utils.findRequiredViewAsType(source, R.id.per3months_btn_period_label, "field 'txtPer3months'", TextView.class);
    target.txtPer3monthsOffLabel = Utils.findRequiredViewAsType(source, R.id.per3months_btn_economy_label, "field 'txtPer3monthsOffLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.per6months_btn, "field 'llPer6monthsBtn' and method 'selectSubscription'");
    target.llPer6monthsBtn = Utils.castView(view, R.id.per6months_btn, "field 'llPer6monthsBtn'", LinearLayout.class);
    per6monthsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSubscription(Utils.castParam(clicked, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
      }
    });
    target.txtPer6months = Utils.findRequiredViewAsType(source, R.id.per6months_btn_period_label, "field 'txtPer6months'", TextView.class);
    target.txtPer6monthsOffLabel = Utils.findRequiredViewAsType(source, R.id.per6months_btn_economy_label, "field 'txtPer6monthsOffLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.per1year_btn, "field 'llPer1yearBtn' and method 'selectSubscription'");
    target.llPer1yearBtn = Utils.castView(view, R.id.per1year_btn, "field 'llPer1yearBtn'", LinearLayout.class);
    per1yearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectSubscription(Utils.castParam(clicked, "doClick", 0, "selectSubscription", 0, LinearLayout.class));
      }
    });
    target.txtPer1year = Utils.findRequiredViewAsType(source, R.id.per1year_btn_period_label, "field 'txtPer1year'", TextView.class);
    target.txtPer1yearOffLabel = Utils.findRequiredViewAsType(source, R.id.per1year_btn_economy_label, "field 'txtPer1yearOffLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_payment, "field 'paymentButton' and method 'clickConfirmPurchase'");
    target.paymentButton = Utils.castView(view, R.id.button_payment, "field 'paymentButton'", Button.class);
    paymentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        PaymentActivity activity = target;
        // When the activity is not ready, the click does nothing.
        if (activity.isReadyToPurchase(activity)) {
          // When the paywall applies, the login screen opens with request code 3 and no billing
          // flow starts on this click.
          if (AuthManager.shouldShowPaywall(activity)) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 3);
          } else {
            // The loading dialog is shown before the purchases query and the billing launch below.
            // This listener never hides it.
            activity.showLoadingDialog(true);
            // If the map holds nothing for the plan's name, skuDetails is null and building the
            // flow parameters fails.
            activity.lastSkuDetails = activity.skuDetailsMap.get(activity.selectedPlan.name());
            // The token starts empty, so unless a matching active subscription replaces it, the
            // replacement branch is skipped.
            String purchaseToken = "";
            PurchaseDTO currentPurchase = activity.purchase;
            String sku = null;
            // 0: no matching purchase, 1: purchased, 2: pending
            int purchaseState;
            if (currentPurchase != null) {
              // Look up the active subscription so that it can be replaced
              Purchase.PurchasesResult purchasesResult = activity.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
              // The state is reset before the scan. If several active purchases share the order
              // ID, the last one in the list decides the state and the token.
              purchaseState = 0;
              // A null purchases list leaves the state at 0, so a stored purchase with no result
              // list is bought fresh.
              if (purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                  // This compares each active subscription's order ID with the stored purchase's.
                  // For example, a match whose state is PENDING gives 2 and its token, and a match
                  // in any other state gives 1; either nonzero value allows a replacement.
                  if (purchase.getOrderId().equals(activity.purchase.getOrderID())) {
                    purchaseState = purchase.getPurchaseState() != Purchase.PurchaseState.PENDING ? 1 : 2;
                    purchaseToken = purchase.getPurchaseToken();
                  }
                }
              }
            } else {
              // With no stored purchase there is nothing to replace.
              purchaseState = 0;
            }
            BillingFlowParams params;
            // A replacement needs all three: a stored purchase, a match among the active
            // subscriptions, and a non-empty token. Otherwise no update parameters are set, and
            // the selected SKU is bought fresh.
            if (activity.purchase != null && purchaseState != 0 && !purchaseToken.isEmpty()) {
              // Replacement path: the matched purchase's token tells Play Billing which
              // subscription the new SKU replaces, and the activity's prorationMode sets how the
              // switch is billed.
              SkuDetails skuDetails = activity.lastSkuDetails;
              String productID = activity.purchase.getProductID();
              int prorationMode = activity.prorationMode;
              params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                  .setOldSkuPurchaseToken(purchaseToken).setReplaceSkusProrationMode(prorationMode).build()).build();
            } else {
              // Fresh purchase: only the SKU details are set.
              SkuDetails skuDetails = activity.lastSkuDetails;
              params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            }
            // Launch the billing flow
            activity.billingClient.launchBillingFlow(activity, params);
          }
        }
      }
    });
    target.svProFeatures = Utils.findRequiredViewAsType(source, R.id.scroll_pro_features_payment, "field 'svProFeatures'", ScrollView.class);
    target.svClubFeatures = Utils.findRequiredViewAsType(source, R.id.scroll_club_features_payment, "field 'svClubFeatures'", ScrollView.class);
    target.priceLabelsContainer = Utils.findRequiredViewAsType(source, R.id.price_labels_container, "field 'priceLabelsContainer'", LinearLayout.class);
    target.llClubFeaturesContainer = Utils.findRequiredViewAsType(source, R.id.club_features_container, "field 'llClubFeaturesContainer'", LinearLayout.class);
    target.llProFeaturesContainer = Utils.findRequiredViewAsType(source, R.id.pro_features_container, "field 'llProFeaturesContainer'", LinearLayout.class);
    target.clubFeatureAudio = Utils.findRequiredViewAsType(source, R.id.club_feature_audio, "field 'clubFeatureAudio'", LinearLayout.class);
    target.proFeatureAudio = Utils.findRequiredViewAsType(source, R.id.pro_feature_audio, "field 'proFeatureAudio'", LinearLayout.class);
    // The back button has no field on the activity, only a click handler.
    view = Utils.findRequiredView(source, R.id.back_btn_from_payment, "method 'backToMainActivity'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The caller receives RESULT_CANCELED before the activity finishes.
        target.setResult(Activity.RESULT_CANCELED);
        target.finish();
      }
    });
  }

  /**
   * Clears every field written on the activity, then detaches the listeners. A second call throws
   * IllegalStateException before touching the view fields, which are already null by then.
   */
  @Override
  @CallSuper
  public void unbind() {
    PaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks this binder as used, so a repeat call fails at the check above.
    this.target = null;

    target.rvProSelectionButton = null;
    target.imgProIcon = null;
    target.txtProTypePayment = null;
    target.txtProTipsPayment = null;
    target.rvClubSelectionButton = null;
    target.imgClubIcon = null;
    target.txtClubTypePayment = null;
    target.txtClubTipsPayment = null;
    target.txtPopularity = null;
    target.txtLabelAbovePrice = null;
    target.txtPlanPrice = null;
    target.txtTotalPrice = null;
    target.txtTotalPriceBefore = null;
    target.txtTitlePriceTip = null;
    target.txtPriceTip = null;
    target.llButtonsSet = null;
    target.rvPeriodButtons = null;
    target.llPer1monthBtn = null;
    target.txtPer1month = null;
    target.txtPer1monthOffLabel = null;
    target.llPer3monthsBtn = null;
    target.txtPer3months = null;
    target.txtPer3monthsOffLabel = null;
    target.llPer6monthsBtn = null;
    target.txtPer6months = null;
    target.txtPer6monthsOffLabel = null;
    target.llPer1yearBtn = null;
    target.txtPer1year = null;
    target.txtPer1yearOffLabel = null;
    target.paymentButton = null;
    target.svProFeatures = null;
    target.svClubFeatures = null;
    target.priceLabelsContainer = null;
    target.llClubFeaturesContainer = null;
    target.llProFeaturesContainer = null;
    target.clubFeatureAudio = null;
    target.proFeatureAudio = null;

    // Each anonymous listener captured the activity, so a view that kept its listener would keep
    // the activity reachable. Removing the listeners and dropping the view references breaks that
    // link.
    proSelectionView.setOnClickListener(null);
    proSelectionView = null;
    clubSelectionView.setOnClickListener(null);
    clubSelectionView = null;
    per1monthView.setOnClickListener(null);
    per1monthView = null;
    per3monthsView.setOnClickListener(null);
    per3monthsView = null;
    per6monthsView.setOnClickListener(null);
    per6monthsView = null;
    per1yearView.setOnClickListener(null);
    per1yearView = null;
    paymentButtonView.setOnClickListener(null);
    paymentButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
