/*
 * Shows a full-screen choice between MP4 and GIF export and hands the choice back to the caller as
 * the activity result code. MP4 finishes at once with RESULT_FIRST_USER (1). GIF first opens a
 * dialog whose message and positive label depend on AuthManager.shouldShowPaywall. Its positive
 * button either starts a purchase with request code 3 or finishes with defaultResultCode + 2.
 * onActivityResult finishes the GIF path once that purchase returns RESULT_OK, and tapping the
 * background panel finishes without setting any result.
 */
package br.com.eltara;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.billing.AuthManager;
import app.billing.BillingManager;

import br.com.eltara.free.R;

public class SaveOptionsActivity extends BaseActivity {

    /**
     * RESULT_CANCELED is 0, so the GIF code defaultResultCode + 2 is 2, distinct from MP4's 1 and
     * from a plain cancel.
     */
    public static final int defaultResultCode = RESULT_CANCELED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.salvar_escolher_tipo));
        setContentView(R.layout.activity_save_options);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageButton btSaveMP4 = (ImageButton) findViewById(R.id.btSaveMP4);
        ImageButton btSaveGIF = (ImageButton) findViewById(R.id.btSaveGIF);

        btSaveMP4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setResult(RESULT_FIRST_USER); // User chose MP4
                finish();
            }
        });

        btSaveGIF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Read on each tap rather than once in onCreate; it only picks the dialog message
                // and the positive button label.
                final boolean showPaywall =
                    AuthManager.shouldShowPaywall(SaveOptionsActivity.this);

                String teks = showPaywall
                    ? getString(R.string.save_alerta_gif)
                    + getString(R.string.save_alerta_gif_login)
                    : getString(R.string.save_alerta_gif);

                String buttonPositiveLabel = showPaywall
                    ? getString(R.string.login)
                    : getString(R.string.botao_ok);

                new AlertDialog.Builder((SaveOptionsActivity.this), R.style.StackedAlertDialogStyle)
                    .setTitle(getString(R.string.save_botao_opt_gif))
                    .setMessage(teks)
                    .setNeutralButton(getString(R.string.botao_cancelar), new DialogInterface.OnClickListener() {
                        // Empty handler: the button only dismisses the dialog, and the chooser
                        // stays open.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton(buttonPositiveLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The action is chosen by this check, not by showPaywall: a
                            // non-standard user on the free plan goes to purchase, and anyone else
                            // gets the GIF result right away.
                            if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
                                BaseActivity activity = SaveOptionsActivity.this;
                                // Request code 3 is the one onActivityResult waits for; the
                                // chooser stays open while the purchase runs.
                                BillingManager.startPurchaseForResult(activity, 3, null);
                            } else {
                                setResult(defaultResultCode + 2); // User chose GIF
                                finish();
                            }
                        }
                    }).show();
            }
        });

        // Tapping outside the buttons closes the screen without setResult, so the caller receives
        // RESULT_CANCELED.
        RelativeLayout DVCPanel = (RelativeLayout) findViewById(R.id.fundoSaveOption);

        DVCPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SaveOptionsActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code, or a purchase that did not return RESULT_OK, is ignored and the
        // chooser stays open.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(defaultResultCode + 2); // User chose GIF
            finish();
        }
    }

}
