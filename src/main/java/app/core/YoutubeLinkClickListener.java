/*
 * Click handler that opens the fixed YouTube channel address through AppUtils.openUrl, with the
 * activity as context.
 */
package app.core;

import android.view.View;

import br.com.eltara.JavaActivity;
import app.ui2.AppUtils;

public class YoutubeLinkClickListener implements View.OnClickListener {

    public final JavaActivity activity;

    public YoutubeLinkClickListener(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUrl("https://www.youtube.com/c/studiochannel", activity);
    }
}
