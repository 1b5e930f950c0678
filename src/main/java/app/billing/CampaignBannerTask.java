/*
 * When run, this shows a campaign banner if the host activity is still alive. It starts loading
 * the campaign image into the banner, makes the banner visible and wires its clicks to
 * CampaignClickListener. BannerImageListener hides the banner again if that image load fails.
 */
package app.billing;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import app.core.DisplayConstants;

import br.com.eltara.free.R;
import br.com.eltara.models.CampaignDTO;

public class CampaignBannerTask implements Runnable {

    public final CampaignChecker owner;
    public final Activity activity;
    public final View bannerView;
    public final CampaignDTO campaign;
    public final View.OnClickListener listener;

    public CampaignBannerTask(CampaignChecker campaignChecker, Activity activity, View bannerView, CampaignDTO campaign, View.OnClickListener onBannerClickListener) {
        this.owner = campaignChecker;
        this.activity = activity;
        this.bannerView = bannerView;
        this.campaign = campaign;
        this.listener = onBannerClickListener;
    }

    @Override
    public void run() {
        CampaignChecker checker = this.owner;
        Activity host = this.activity;
        View bannerView = this.bannerView;
        CampaignDTO campanha = this.campaign;
        View.OnClickListener onBannerClick = this.listener;
        // A destroyed or finishing activity is skipped entirely, so the banner keeps whatever
        // visibility it had before.
        if (!host.isDestroyed() && !host.isFinishing()) {
            ImageView image = (ImageView) bannerView.findViewById(R.id.iv_campaign_banner_background);
            //o campo 'ivCampaignBannerBackground' não tem placeholder !
            DisplayConstants.getRequestManager(host.getApplicationContext()).load(campanha.getImageUrl()).listener(new BannerImageListener(checker, bannerView)).into(image);
            // Visibility is set right after the load request starts, not when the load succeeds,
            // so the banner appears before its image arrives.
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnClickListener(new CampaignClickListener(checker, onBannerClick, bannerView, campanha, host));
        }
    }
}
