/*
 * Opens the configured page URL, choosing between the plain URL and a prefixed form depending on
 * whether a named package is installed.
 */
package app.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import br.com.eltara.TutorialGalleryVideoActivity;
import br.com.eltara.free.R;

/**
 * Keeps the activity only to read resources, query the package manager and start the view intent.
 */
public class TutorialFacebookLinkClickListener implements View.OnClickListener {
    public final TutorialGalleryVideoActivity activity;

    public TutorialFacebookLinkClickListener(TutorialGalleryVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // FACEBOOK_URL is a local that is reassigned when the prefix applies, so uri is parsed a
        // second time in that case.
        String FACEBOOK_URL = activity.getResources().getString(R.string.eltara_facebook_url);
        Uri uri = Uri.parse(FACEBOOK_URL);
        // If the package named by facebook_katana_package is installed and enabled, the page URL
        // gets the facebook_web_modal prefix.
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getResources().getString(R.string.facebook_katana_package), 0);
            // A disabled package is treated like a missing one, so the plain URL is kept.
            if (applicationInfo.enabled) {
                FACEBOOK_URL = activity.getResources().getString(R.string.facebook_web_modal) + FACEBOOK_URL;
                uri = Uri.parse(FACEBOOK_URL);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // ACTION_VIEW lets the system pick a handler for whichever URI was chosen.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
