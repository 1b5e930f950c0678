/*
 * Profile screen of the signed-in user. onCreate binds the subscription views, hides the details
 * block and makes three buttons open their screens with request code 17000. For a logged-in user
 * who has a last purchase id, it also reads that purchase from the user's Firestore purchases
 * collection. The read completes asynchronously in ProfileSubscriptionListener, which is handed
 * this activity.
 */
package br.com.eltara;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.billing.AuthManager;
import app.core.BaseActivity;
import app.core.ProfileSubscriptionListener;
import app.firebase.FirestoreRepository;

import br.com.eltara.free.R;
import br.com.eltara.models.PurchaseDTO;
import br.com.eltara.models.UserFirestoreDTO;

/**
 * The signed-in user's profile: the last subscription's details (filled by
 * ProfileSubscriptionListener) and the ways to the access data, subscription and terms screens.
 * A logout asked for on the access-data screen (result 17001) signs out and closes the profile.
 */
public class ProfileActivity extends BaseActivity {

    public PurchaseDTO currentPurchase;
    public TextView tvPeriodPlanLabel;
    public TextView txtExpiresIn;
    public TextView txt_automatic_renewal_status;
    public LinearLayout llSubscriptionDetailsInfo;

    /**
     * firstPart followed by secondPart in bold.
     */
    public final SpannableStringBuilder buildStyledText(String firstPart, String secondPart) {
        // Example: "Expires in" and "7 days" give "Expires in 7 days" (17 chars), with bold on
        // indices 11 to 17. Only secondPart is styled, and it is measured from the end so the
        // joining space stays plain.
        SpannableStringBuilder text = new SpannableStringBuilder(firstPart + " " + secondPart);
        text.setSpan(new StyleSpan(Typeface.BOLD), text.length() - secondPart.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Every button uses request code 17000, so onActivityResult cannot tell which screen returned;
     * a 17001 from any of them triggers the logout.
     */
    public final void open(final int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ProfileActivity.this, screen), 17000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17000 && resultCode == 17001) {
            // Signs out before finish, so the sign-out has been requested by the time this screen
            // closes.
            AuthManager.instance.signOut(this);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        tvPeriodPlanLabel = findViewById(R.id.txt_period_plan_label_at_profile);
        txtExpiresIn = findViewById(R.id.txt_expires_in_at_profile);
        txt_automatic_renewal_status = findViewById(R.id.txt_automatic_renewal_status_at_profile);
        llSubscriptionDetailsInfo = findViewById(R.id.ll_subscription_details_info_at_profile);
        // Hidden from the start; when the purchase read below is skipped, nothing in onCreate
        // shows it again.
        llSubscriptionDetailsInfo.setVisibility(View.GONE);

        open(R.id.bt_access_data_at_profile, AccessDataActivity.class);
        open(R.id.bt_your_subscription_at_profile, YourSubscriptionActivity.class);
        open(R.id.bt_terms_policy_at_profile, TermsAndPolicyActivity.class);

        // the details of the user's last purchase, when there is one
        UserFirestoreDTO user = AuthManager.instance.user;
        // All three must hold, since the document id comes from getLastPurchase, and an empty id
        // would name no purchase document.
        if (AuthManager.instance.session.isLoggedIn() && user != null && !TextUtils.isEmpty(user.getLastPurchase())) {
            FirestoreRepository.getInstance().userDocument()
                    .collection("purchases")
                    .document(user.getLastPurchase())
                    .get().addOnCompleteListener(new ProfileSubscriptionListener(this));
        }
    }
}
