/*
 * Click handler that opens the app's fixed website address through AppUtils.openUrl, with the
 * activity as context.
 */
package app.core;

import android.view.View;

import br.com.eltara.JavaActivity;
import app.ui2.AppUtils;

public class WebsiteLinkClickListener implements View.OnClickListener {

    public final JavaActivity activity;

    public WebsiteLinkClickListener(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUrl("http://www.studio.example", activity);
    }
}
