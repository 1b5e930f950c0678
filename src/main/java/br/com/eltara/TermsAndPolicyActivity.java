/*
 * Shows the terms and privacy screen by inflating its layout and then binding it, which attaches
 * the back and link click handlers from the matching view binding.
 */
package br.com.eltara;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.eltara.free.R;

import butterknife.ButterKnife;

public class TermsAndPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_policy);
        //Bind views
        ButterKnife.bind(this, getWindow().getDecorView());
    }
}
