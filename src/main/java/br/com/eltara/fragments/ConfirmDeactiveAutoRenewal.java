/*
 * Builds a confirmation screen for turning off subscription auto-renewal. Its background is a
 * bitmap of YourSubscriptionActivity.placeholderView. Its description comes from a string template
 * whose %1$s is filled with the "expiresIn" argument; the text between the $start_ref$ and
 * $end_ref$ markers is coloured and bolded, and then the markers are deleted. Confirming opens the
 * subscription page for the purchase's product and then asks the hosting YourSubscriptionActivity
 * to remove this fragment; "not now" only removes it.
 */
package br.com.eltara.fragments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ui2.AppUtils;

import br.com.eltara.YourSubscriptionActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ConfirmDeactiveAutoRenewal extends Fragment {

    public PurchaseDTO purchase;

    @BindView(R.id.iv_bg_auto_renewal_bottom_fragment)
    public ImageView ivBgBitmapBlurContainer;

    public ConfirmDeactiveAutoRenewal(PurchaseDTO purchase) {
        this.purchase = purchase;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bottom_confirm_deactivate_auto_renewal, container, false);

        ButterKnife.bind(this, rootView);

        // Snapshots the activity's content view as the sheet background;
        // YourSubscriptionActivity.placeholderView must already be set.
        Bitmap viewBitmap = AppUtils.viewToBitmap(YourSubscriptionActivity.placeholderView);

        this.ivBgBitmapBlurContainer.setImageBitmap(viewBitmap);

        // Arguments holding an "expiresIn" string must be set before the view is made; a missing
        // bundle or a null value throws here or in replace below.
        String expiresIn = getArguments().getString("expiresIn");

        TextView tvDescription = rootView.findViewById(R.id.tv_fragment_bottom_auto_renew_description);

        String textString = getString(R.string.deactivate_auto_renewal_confirmation_details);

        SpannableStringBuilder builder =
                new SpannableStringBuilder( textString.replace("%1$s", expiresIn));

        // Span bounds come from the unreplaced template, so they line up with builder only when
        // %1$s comes after the markers; a missing marker gives -1 and setSpan throws.
        builder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.padrao))
                , textString.indexOf("$start_ref$ ")

                , textString.indexOf("$end_ref$")
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        builder.setSpan(
                new StyleSpan(Typeface.BOLD)
                , textString.indexOf("$start_ref$ ")
                , textString.indexOf("$end_ref$")
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The start marker with its trailing space is 12 characters and the end marker is 9; each
        // index is searched again because the first delete shifts the text. Example: "Pay
        // $start_ref$ now$end_ref$." has the span at [4,19); deleting [4,16) leaves "Pay
        // now$end_ref$." with the span shrunk to [4,7); deleting [7,16) leaves "Pay now." with
        // "now" styled.
        builder.delete(builder.toString().indexOf("$start_ref$ "), builder.toString().indexOf("$start_ref$ ") + 12);

        builder.delete(builder.toString().indexOf("$end_ref$"), builder.toString().indexOf("$end_ref$") + 9);

        tvDescription.setText(builder);

        rootView.findViewById(R.id.btnConfirmDeactivateRenewal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openSubscription(view.getContext(), purchase.getProductID());
                ((YourSubscriptionActivity) getActivity()).removeAutoRenewFragment();
            }
        });

        rootView.findViewById(R.id.btnNotNowDeactivateRenewal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((YourSubscriptionActivity) getActivity()).removeAutoRenewFragment();
            }
        });

        return rootView;
    }

}
