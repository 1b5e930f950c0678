/*
 * Binds the purchase screen's layout views onto a PurchaseStandardActivity and attaches two click
 * handlers: the back arrow and the buy button. Every view is looked up and type-checked once in
 * the constructor. The buy handler runs a chain of gates: it checks whether the activity can
 * purchase, then whether the paywall should show, and only then configures the shared
 * BillingManager and launches a Play Billing flow for the activity's product. The two clickable
 * views are kept in fields so that unbind() can detach their listeners; unbind() works once per
 * binding instance.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.ProductItem;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.appbar.AppBarLayout;

public class PurchaseStandardActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), so it also serves as the "still bound" flag checked
   * there.
   */
  public View backButtonView;
  public View btStandardCtaBuyNowView;

  /**
   * Must be called on the main thread after the layout is inflated; source is the root searched
   * for every id below.
   */
  @UiThread
  public PurchaseStandardActivity_ViewBinding(final PurchaseStandardActivity target, View source) {
    View view;
    // Throws if the id is absent from source; the description string only feeds that error
    // message.
    view = Utils.findRequiredView(source, R.id.go_back_arrow_to_purchase_product_screen, "field 'backButton' and method 'backToProductsActivity'");
    // The local is never used afterwards; the cast only verifies that the view really is a
    // RelativeLayout.
    RelativeLayout backButton = Utils.castView(view, R.id.go_back_arrow_to_purchase_product_screen, "field 'backButton'", RelativeLayout.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Routes the arrow through the activity's normal back handling rather than finishing it
        // directly.
        target.onBackPressed();
      }
    });
    // Assigning into target fields requires them to be non-private on PurchaseStandardActivity.
    target.abPurchaseStandardScreenHeader =
        Utils.castView(
            Utils.findRequiredView(source, R.id.ab_purchase_standard_screen,
                "field 'abPurchaseStandardScreenHeader'"),
            R.id.ab_purchase_standard_screen,
            "field 'abPurchaseStandardScreenHeader'",
            AppBarLayout.class);
    target.clStandardPriceContainerBg =
        Utils.castView(
            Utils.findRequiredView(source, R.id.cl_standard_price_container,
                "field 'clStandardPriceContainerBg'"),
            R.id.cl_standard_price_container,
            "field 'clStandardPriceContainerBg'",
            ConstraintLayout.class);
    target.tvStandardPrice = Utils.castView(
        Utils.findRequiredView(source,R.id.tv_standard_product_price,"field 'tvStandardPrice'"),
        R.id.tv_standard_product_price,"field 'tvStandardPrice'",
        TextView.class);
    // The benefit thumbnails, titles and descriptions go into locals that are discarded, so the
    // layout must still contain each id with the right type even though nothing is kept.
    ImageView ivBenefit1Thumb = Utils.castView(Utils.findRequiredView(source, R.id.iv_benefit1_thumb, "field 'ivBenefit1Thumb'"), R.id.iv_benefit1_thumb, "field 'ivBenefit1Thumb'", ImageView.class);
    ImageView ivBenefit2Thumb = Utils.castView(Utils.findRequiredView(source, R.id.iv_benefit2_thumb, "field 'ivBenefit2Thumb'"), R.id.iv_benefit2_thumb, "field 'ivBenefit2Thumb'", ImageView.class);
    ImageView ivBenefit3Thumb = Utils.castView(Utils.findRequiredView(source, R.id.iv_benefit3_thumb, "field 'ivBenefit3Thumb'"), R.id.iv_benefit3_thumb, "field 'ivBenefit3Thumb'", ImageView.class);
    ImageView ivBenefit4Thumb = Utils.castView(Utils.findRequiredView(source, R.id.iv_benefit4_thumb, "field 'ivBenefit4Thumb'"), R.id.iv_benefit4_thumb, "field 'ivBenefit4Thumb'", ImageView.class);
    TextView tvBenefit1Title = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit1_title, "field 'tvBenefit1Title'"), R.id.tv_benefit1_title, "field 'tvBenefit1Title'", TextView.class);
    TextView tvBenefit2Title = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit2_title, "field 'tvBenefit2Title'"), R.id.tv_benefit2_title, "field 'tvBenefit2Title'", TextView.class);
    TextView tvBenefit3Title = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit3_title, "field 'tvBenefit3Title'"), R.id.tv_benefit3_title, "field 'tvBenefit3Title'", TextView.class);
    TextView tvBenefit4Title = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit4_title, "field 'tvBenefit4Title'"), R.id.tv_benefit4_title, "field 'tvBenefit4Title'", TextView.class);
    // Cast to ViewGroup, so any container type in the layout satisfies it.
    target.standarGeneralContainer = Utils.castView(Utils.findRequiredView(source, R.id.cl_standard_general_container, "field 'standarGeneralContainer'"), R.id.cl_standard_general_container, "field 'standarGeneralContainer'", ViewGroup.class);
    TextView tvBenefit1Description = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit1_description, "field 'tvBenefit1Description'"), R.id.tv_benefit1_description, "field 'tvBenefit1Description'", TextView.class);
    TextView tvBenefit2Description = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit2_description, "field 'tvBenefit2Description'"), R.id.tv_benefit2_description, "field 'tvBenefit2Description'", TextView.class);
    TextView tvBenefit3Description = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit3_description, "field 'tvBenefit3Description'"), R.id.tv_benefit3_description, "field 'tvBenefit3Description'", TextView.class);
    TextView tvBenefit4Description = Utils.castView(Utils.findRequiredView(source, R.id.tv_benefit4_description, "field 'tvBenefit4Description'"), R.id.tv_benefit4_description, "field 'tvBenefit4Description'", TextView.class);
    target.tvPriceBeforeDiscount = Utils.castView(Utils.findRequiredView(source,
        R.id.tv_price_before_discount,"field 'tvPriceBeforeDiscount'"),
        R.id.tv_price_before_discount,"field 'tvPriceBeforeDiscount'",
        TextView.class);
    target.tvPriceDetail = Utils.castView(Utils.findRequiredView(source,R.id.tv_price_detail,"field 'tvPriceDetail'"),
        R.id.tv_price_detail,"field 'tvPriceDetail'",
        TextView.class);
    target.standardBaloon = Utils.castView(Utils.findRequiredView(source,R.id.tv_standard_label_baloon,"field 'standardBaloon'"),
        R.id.tv_standard_label_baloon,"field 'standardBaloon'",
        TextView.class);
    // Reuses the view variable; the back-arrow view is already saved in backButtonView, so nothing
    // is lost.
    view = Utils.findRequiredView(source, R.id.bt_standard_cta,"field 'btStandardCtaBuyNow' and method 'clickConfirmPurchase'");
    target.btStandardCtaBuyNow = Utils.castView(view,
        R.id.bt_standard_cta,
        "field 'btStandardCtaBuyNow'",
        Button.class);

    btStandardCtaBuyNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // When canPurchase returns false, the click has no effect at all: no dialog and no billing
        // call.
        if (target.canPurchase(target)) {
          // When the paywall applies, the button leaves the screen instead of starting a purchase.
          if (AuthManager.shouldShowPaywall(target)) {
            target.onBackPressed();
          } else {
            // The loading dialog is raised before the billing flow launches; nothing in this
            // listener dismisses it.
            target.showLoadingDialog(true);
            BillingManager billingManager = BillingManager.INSTANCE;
            // selectedProduct and callback are set on the shared BillingManager before the flow
            // launches, so whatever reads them later sees this screen and this product; a second
            // launch from another screen overwrites both.
            ProductItem product = billingManager.selectedProduct = target.product;
            billingManager.callback = target;
            // The obfuscated account id is the session's user id (null with no signed-in user).
            AuthManager.Session account = AuthManager.instance.session;
            // Looks up the cached SkuDetails by the product's productId; the product must already
            // have an entry in the map for the flow to describe it.
            SkuDetails skuDetails = billingManager.skuDetailsMap.get(product.productId);
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            // Ties the purchase to the current session's user id, so the same session must exist
            // when the button is tapped.
            builder.setObfuscatedAccountId(account.getUserId());
            BillingFlowParams params = builder.build();
            // Launches Play's purchase UI hosted by the activity; the purchase outcome arrives
            // through the billing client's purchase listener, not through this call.
            billingManager.billingClient.launchBillingFlow(target, params);
          }
        }
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind() finds the field already null and throws, making unbinding strictly
    // one-shot.
    if (backButtonView == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the listeners drops their references to target, so the views no longer keep the
    // activity reachable.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    btStandardCtaBuyNowView.setOnClickListener(null);
    btStandardCtaBuyNowView = null;
  }
}
