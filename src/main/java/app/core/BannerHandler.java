package app.core;

import android.content.Intent;
import android.net.Uri;

import app.media.BitmapUtils;
import app.project.save.BannerInfo;
import br.com.eltara.BannerPromoActivity;
import br.com.eltara.JavaActivity;

public class BannerHandler implements BitmapUtils.DownloadBannerTask.OnBannerListener {

    public final JavaActivity.BannerCallback owner;
    public final BannerInfo data;

    public BannerHandler(JavaActivity.BannerCallback owner, BannerInfo data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void openBannerPromo(Uri uri) {
        Intent intent = new Intent(owner.activity, BannerPromoActivity.class);
        intent.putExtra("INTENT_IMAGE_URL", uri.getPath());
        intent.putExtra("INTENT_LINK", data.link);
        owner.activity.startActivity(intent);
    }

}
