/*
 * Tells a banned user why: the ban reason from AuthManager.instance.user fills txt_ban_reason. An
 * empty reason gives the support email text side margins of 32 and a bottom margin of 250 pixels.
 * Leaving with back signs the user out and opens LoginActivity, as do the exit buttons wired in
 * BanActivity_ViewBinding.
 */
package br.com.eltara;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.AuthManager;

import br.com.eltara.free.R;

import butterknife.ButterKnife;

public class BanActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Sign-out runs after the default back handling, then LoginActivity opens and this screen
        // finishes.
        super.onBackPressed();
        AuthManager.instance.signOut(this);
        startActivity(new Intent(BanActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ban);
        ButterKnife.bind(this);

        TextView txt_ban_reason = findViewById(R.id.txt_ban_reason);
        txt_ban_reason.setText(AuthManager.instance.user.getBanReason());


        // A null reason doesn't equal the empty string, so only an exactly empty reason changes
        // the margins.
        if("".equals(AuthManager.instance.user.getBanReason())){
            TextView txt_support_email = findViewById(R.id.txt_support_email);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) txt_support_email.getLayoutParams();
            // setMargins takes raw pixels, so the 250-pixel bottom gap doesn't scale with screen
            // density.
            layoutParams.setMargins(32,0,32,250);
            txt_support_email.setLayoutParams(layoutParams);
        }


    }
}
