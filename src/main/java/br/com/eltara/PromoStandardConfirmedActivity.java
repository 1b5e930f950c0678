/*
 * Displays a fixed confirmation layout once an order number is redeemed: onCreate runs the base
 * setup first and then inflates the layout.
 */
package br.com.eltara;

import android.os.Bundle;

import app.core.BaseActivity;

import br.com.eltara.free.R;

/**
 * Thank-you screen shown once an order number has been redeemed.
 */
public class PromoStandardConfirmedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_standard_confirmed);
    }
}
