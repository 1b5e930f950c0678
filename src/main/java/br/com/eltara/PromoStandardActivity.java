/*
 * confirmOrderID validates the typed number, shows the loading dialog and starts the asynchronous
 * document read. The outcome is handled in PromoStandardListener, which is handed this activity
 * and the same reference. startRetryCountdown only reads wrongAttempts, so the count must already
 * be raised when it is called. onDestroy stops the timer and closes the dialog this activity may
 * still own.
 */
package br.com.eltara;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.core.BaseActivity;
import app.core.PromoStandardListener;

import br.com.eltara.free.R;
import br.com.eltara.models.OrderStandardDTO;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Redeems the order number of a standard-version purchase: the order document is read and handed
 * to PromoStandardListener, which links an unused order to the signed-in user. After a number that
 * is not found, confirming is blocked for a while that grows with each wrong attempt.
 */
public class PromoStandardActivity extends BaseActivity {

    /** Wrong order numbers entered since the app started. */
    public static int wrongAttempts = 0;

    /** Months of the pro gift; nothing in the app offers the gift, so proGiftShown stays false. */
    public int premiumMonths;
    public boolean proGiftShown;

    public TextInputLayout inputOrderIDLayout;
    public Button confirmButton;
    /**
     * The single running countdown, if any; kept so a new countdown or onDestroy can cancel it.
     */
    public CountDownTimer retryCountdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_standard);

        inputOrderIDLayout = findViewById(R.id.inputOrderIDLayout);
        confirmButton = findViewById(R.id.btn_confirm_order_id);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrderID();
            }
        });
    }

    public void confirmOrderID() {
        // Trimming keeps surrounding spaces, e.g. from a pasted number, out of the document id.
        String orderID = inputOrderIDLayout.getEditText().getText().toString().trim();
        // An empty number or one with a path separator can name no order document.
        if (TextUtils.isEmpty(orderID) || orderID.contains("/")) {
            inputOrderIDLayout.setError(getString(R.string.order_id_not_found_exception));
            return;
        }
        // Clears the error left by an earlier attempt before the new lookup starts.
        inputOrderIDLayout.setError(null);
        showLoadingDialog(true);
        DocumentReference orderRef = FirebaseFirestore.getInstance()
                .collection(OrderStandardDTO.COLLETION_PATH).document(orderID);
        // Passing orderRef lets the listener work on the same document without rebuilding its
        // path.
        orderRef.get().addOnCompleteListener(new PromoStandardListener(this, orderRef));
    }

    /**
     * Blocks the confirm button for ten seconds per wrong attempt, showing the seconds left.
     */
    public void startRetryCountdown() {
        if (retryCountdown != null) {
            // Cancelling first keeps two timers from both writing to the button's text and enabled
            // state.
            retryCountdown.cancel();
        }
        confirmButton.setEnabled(false);
        // Example: 3 wrong attempts give 30000 ms with a tick each second. With 0 attempts the
        // timer lasts zero ms and onFinish re-enables the button almost at once.
        retryCountdown = new CountDownTimer(wrongAttempts * 10000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1 rounds the remaining time up, so 29998 ms shows 30 and 500 ms shows 1;
                // the label never reads 0.
                confirmButton.setText(getString(R.string.promo_retry_countdown, (int) (millisUntilFinished / 1000) + 1));
            }

            @Override
            public void onFinish() {
                confirmButton.setText(R.string.promo_confirm);
                confirmButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update the button of a destroyed activity.
        if (retryCountdown != null) {
            retryCountdown.cancel();
        }
        // Closes the loading dialog opened in confirmOrderID if the screen goes away before the
        // read finishes.
        dismissDialog();
        super.onDestroy();
    }
}
