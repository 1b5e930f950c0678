/*
 * A click listener that opens a fixed Instagram profile through AppUtils, with the tutorial
 * gallery video activity as the context; the clicked view is ignored.
 */
package app.core;

import android.view.View;

import app.ui2.AppUtils;
import br.com.eltara.TutorialGalleryVideoActivity;

public class AppShareClickListener implements View.OnClickListener {
    public final TutorialGalleryVideoActivity activity;

    public AppShareClickListener(TutorialGalleryVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openInstagram(activity, "examplestudio_app");
    }
}
