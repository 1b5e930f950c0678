/*
 * Click handler that opens the configured Facebook page. When the Facebook app is installed and
 * enabled, the page URL gets the web modal prefix; otherwise the plain URL is opened.
 */
package app.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

public class FacebookLinkClickListener implements View.OnClickListener {

    public final JavaActivity activity;

    public FacebookLinkClickListener(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String facebookUrl = activity.getString(R.string.eltara_facebook_url);
        Uri uri = Uri.parse(facebookUrl);
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // leaves uri as the plain page URL; flags 0 request no extra metadata.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getString(R.string.facebook_katana_package), 0);
            // An app that is installed but disabled also keeps the plain URL.
            if (applicationInfo.enabled) {
                uri = Uri.parse(activity.getString(R.string.facebook_web_modal) + facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no facebook app, we use default url
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
