/*
 * Builds a vertical list of purchase offers from the launching intent's extras and passes a
 * successful purchase back to its own caller. The standard row appears when no minimum plan is
 * given or the standard flag is set. After it comes one subscription row for every tier whose
 * level reaches the minimum, and each row carries that tier's level to the subscription screen. A
 * child screen that finishes with RESULT_OK closes this screen with the same result.
 */
package br.com.eltara;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BaseActivity;
import app.model2.PlanTier;

import br.com.eltara.free.R;

/**
 * The plans screen opened by the paywall and by the "purchases" deep link: lists the paid plans
 * from the one asked for (INTENT_MIN_PLAN, or the standard version with INTENT_MIN_STANDARD) up,
 * and names the product a link asked for (PRODUCT_ID).
 */
public class PurchaseProductsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_products);
        LinearLayout plans = findViewById(R.id.purchase_products_list);
        // Without the extra the minimum is PRO's level, so tiers below PRO get no row by default.
        int minLevel = getIntent().getIntExtra("INTENT_MIN_PLAN", PlanTier.PRO.level);
        if (getIntent().getBooleanExtra("INTENT_MIN_STANDARD", false)) {
            // The standard flag overrides any given minimum: the bound becomes one above FREE's
            // level, so every tier above FREE is listed.
            minLevel = PlanTier.FREE.level + 1;
        }
        // A launch that gives no minimum also gets the standard row, so it is offered alongside
        // PRO and above.
        if (!getIntent().hasExtra("INTENT_MIN_PLAN") || getIntent().getBooleanExtra("INTENT_MIN_STANDARD", false)) {
            addItem(plans, getString(R.string.standard_version_item), new Intent(this, PurchaseStandardActivity.class));
        }
        // The order of PlanTier.values() decides the order of the rows below the standard one.
        for (PlanTier tier : PlanTier.values()) {
            if (tier.level >= minLevel) {
                addItem(plans, tier.label, new Intent(this, PurchaseSubscriptionsActivity.class)
                        .putExtra("INTENT_MIN_PLAN", tier.level));
            }
        }
        String productId = getIntent().getStringExtra("PRODUCT_ID");
        TextView product = findViewById(R.id.purchase_products_product);
        // A missing PRODUCT_ID leaves the label with empty text.
        product.setText(productId == null ? "" : productId);
    }

    /** One row per offer; its screen starts the billing flow, and a completed purchase closes this one too. */
    public void addItem(LinearLayout plans, String label, final Intent screen) {
        TextView item = new TextView(this);
        item.setText(label);
        item.setTextSize(20);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row uses request code 1, which onActivityResult checks, so the result does
                // not say which row was bought.
                startActivityForResult(screen, 1);
            }
        });
        plans.addView(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves this list open, so another offer can be
        // picked.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
