/*
 * Shows a bottom confirmation for deleting the account, drawn over a bitmap of
 * AccessDataActivity.contentView. Each onCreateView makes a new six-digit code and puts it in the
 * description. The confirm button checks the typed value against that code and shows an error for
 * empty or mismatched input. It does nothing for free-plan users who are not standard users, and
 * otherwise opens a ConfirmDialog whose choice is handled by a DeleteAccountListener. The "not
 * now" button removes the host activity's deleteAccountFragment.
 */
package br.com.eltara.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.billing.AuthManager;
import app.overlay.edit.DeleteAccountListener;
import app.ui2.AppUtils;

import br.com.eltara.AccessDataActivity;
import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Random;

public class ConfirmDeleteAccount extends Fragment {

    @BindView(R.id.iv_bg_delete_account_bottom_fragment)
    public ImageView ivBgBitmapBlurContainer;

    /**
     * Has no members; the constructor that takes it does not store the argument.
     */
    public interface DeleteAccountHost {

    }

    public ConfirmDeleteAccount() {

    }

    public ConfirmDeleteAccount(DeleteAccountHost context) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bottom_confirm_account_deletion, container, false);

        ButterKnife.bind(this, rootView);

        Bitmap viewBitmap = AppUtils.viewToBitmap(AccessDataActivity.contentView);

        this.ivBgBitmapBlurContainer.setImageBitmap(viewBitmap);

        TextView tvDescription = rootView.findViewById(R.id.tv_fragment_bottom_account_deletion_description);

        EditText etInput = rootView.findViewById(R.id.et_fragment_bottom_account_deletion_number_confirmation);

        Random rand = new Random();

        String codeGenerated = "";

        // Each pass appends one digit from 0 to 9 as text, so leading zeros survive, for example
        // "042719".
        for (int i = 0; i < 6; i++) {
            codeGenerated += rand.nextInt(10);
        }

        tvDescription.setText(getString(R.string.account_deletion_confirmation_details, codeGenerated));

        final String finalCodeGenerated = codeGenerated;

        rootView.findViewById(R.id.btnConfirmDeleteAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed first, so surrounding spaces still match; the comparison is exact string
                // equality.
                String numberInput = etInput.getText().toString().trim();

                if (numberInput.equals("")) {

                    etInput.setError(getString(R.string.not_empty));

                } else if (!numberInput.equals(finalCodeGenerated)) {

                    etInput.setError(getString(R.string.not_match));

                } else if (AuthManager.isFreePlan() && !AuthManager.isStandardUser()) {

                    // free-plan accounts that are not standard users get no deletion dialog

                } else {

                    // Shown with no icon and with continue and cancel buttons; the listener
                    // receives this fragment and the dialog.
                    final ConfirmDialog custom = new ConfirmDialog(getContext());

                    custom.showWithoutIcon(R.string.dialog_acount_deletion_main_text,
                            R.string.continuar,
                            R.string.botao_cancelar,
                            new DeleteAccountListener(ConfirmDeleteAccount.this, custom));

                }

            }
        });

        rootView.findViewById(R.id.btnNotNowDeleteAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be an AccessDataActivity; the transaction removes whatever
                // fragment its deleteAccountFragment field holds.
                AccessDataActivity lifecycleActivity = (AccessDataActivity) getActivity();

                lifecycleActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(lifecycleActivity.deleteAccountFragment)
                        .commit();
            }
        });

        return rootView;
    }

}
