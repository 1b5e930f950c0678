/*
 * Click handler that opens the website URL held in string resources through AppUtils.openUrl, with
 * the tutorial gallery activity as context.
 */
package app.core;

import android.view.View;

import br.com.eltara.TutorialGalleryVideoActivity;
import br.com.eltara.free.R;
import app.ui2.AppUtils;

public class TutorialWebsiteClickListener implements View.OnClickListener {

    public final TutorialGalleryVideoActivity activity;

    public TutorialWebsiteClickListener(TutorialGalleryVideoActivity tutoriaisVideoActivity) {
        activity = tutoriaisVideoActivity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openUrl(activity.getResources().getString(R.string.eltara_website_url), activity);
    }
}
