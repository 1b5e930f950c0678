/*
 * Receives the outcome of a banner image download. On success it starts the promo banner activity
 * with the downloaded file's path and the banner's link. On cancel it shows nothing.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import app.media.BitmapUtils;
import app.project.save.BannerInfo;
import br.com.eltara.BannerPromoActivity;
import br.com.eltara.JavaActivity;

public class BannerHandler implements BitmapUtils.DownloadBannerTask.OnBannerListener {

    public final JavaActivity.PromoBannerListener owner;
    public final BannerInfo data;

    public BannerHandler(JavaActivity.PromoBannerListener owner, BannerInfo data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onFinish(Uri uri) {
        Intent intent = new Intent(owner.activity, BannerPromoActivity.class);
        // Only the URI's path is passed, so the receiving activity gets a path string rather than
        // the Uri.
        intent.putExtra("INTENT_IMAGE_URL", uri.getPath());
        intent.putExtra("INTENT_LINK", data.link);
        owner.activity.startActivity(intent);
    }

    @Override
    public void onCancelled() {
        // A cancelled download shows no banner.
    }

}
