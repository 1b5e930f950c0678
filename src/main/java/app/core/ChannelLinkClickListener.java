/*
 * A click listener that opens a fixed channel web address through AppUtils.openUrl, with the
 * tutorial gallery video activity as the context; the clicked view is ignored.
 */
package app.core;

import android.view.View;

import app.ui2.AppUtils;
import br.com.eltara.TutorialGalleryVideoActivity;

public class ChannelLinkClickListener implements View.OnClickListener {
    public final TutorialGalleryVideoActivity activity;

    public ChannelLinkClickListener(TutorialGalleryVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openUrl("https://www.youtube.com/c/examplestudio", activity);
    }
}
