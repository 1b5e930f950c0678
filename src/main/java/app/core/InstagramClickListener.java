/*
 * Click handler that opens a fixed Instagram account through AppUtils.openInstagram, with the
 * hosting activity as context.
 */
package app.core;

import android.view.View;

import br.com.eltara.JavaActivity;
import app.ui2.AppUtils;

public class InstagramClickListener implements View.OnClickListener {

    public final JavaActivity activity;

    public InstagramClickListener(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openInstagram(activity, "studio_app");
    }
}
