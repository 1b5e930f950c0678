/*
 * Shows the one-time product's price once the billing base class reports that content has loaded,
 * and allows a purchase only with network access and a loaded product. The base class drives the
 * order: onPaymentReady shows a loading dialog, then onContentLoaded dismisses it, stores the
 * product and fills the price, discount and balloon views. product stays null until that callback,
 * so canPurchase returns false before it.
 */
package br.com.eltara;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.BillingManager;
import app.billing.ProductItem;
import app.billing.RemoteConfigManager.RemoteConfigHolder;
import app.core.BillingErrorHandler;
import app.ui2.AppUtils;

import br.com.eltara.free.R;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * The standard version (one-time product) screen: shows its price, and its binding starts the
 * billing flow from the buy button.
 */
public class PurchaseStandardActivity extends BillingErrorHandler {

    public AppBarLayout abPurchaseStandardScreenHeader;
    public ConstraintLayout clStandardPriceContainerBg;
    public TextView tvStandardPrice;
    public ViewGroup standarGeneralContainer;
    public TextView tvPriceBeforeDiscount;
    public TextView tvPriceDetail;
    public TextView standardBaloon;
    public Button btStandardCtaBuyNow;

    public ProductItem product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_standard);
        // ButterKnife looks up views in the inflated layout, so this call must come after
        // setContentView.
        ButterKnife.bind(this);
    }

    /**
     * The network is checked first, so an offline user sees the toast even when the product is
     * loaded; a false return without a toast means the product has not arrived yet.
     */
    public boolean canPurchase(Activity activity) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.no_internet_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return product != null;
    }

    @Override
    public void onPaymentReady() {
        showLoadingDialog(true);
    }

    @Override
    public void onContentLoaded(RemoteConfigHolder config, BillingManager billingManager) {
        dismissDialog();
        product = billingManager.standardProduct;
        tvStandardPrice.setText(formatPrice(product.currency, product.price));
        // A positive introPrice fills the before-discount price and gives the balloon the rounded
        // percent (33.4 shows "-33%"); otherwise both views are hidden.
        if (product.introPrice > 0) {
            tvPriceBeforeDiscount.setText(formatPrice(product.currency, product.introPrice));
            standardBaloon.setText("-" + Math.round(product.discountPercent) + "%");
        } else {
            tvPriceBeforeDiscount.setVisibility(View.GONE);
            standardBaloon.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the device's default locale with the product's currency code (USD and 4.99 under a US
     * locale give $4.99). Currency.getInstance throws IllegalArgumentException for an unknown
     * code. The subscription screen uses this method too.
     */
    public static String formatPrice(String currency, double price) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        return format.format(price);
    }
}
