/*
 * Handles a click on a campaign banner. It first runs the optional caller listener, then records
 * the campaign code as clicked in the Campaign preferences. Next it opens JavaActivity with the
 * campaign deep link as a view intent, and finally it finishes the current activity.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import br.com.eltara.JavaActivity;
import br.com.eltara.models.CampaignDTO;

public final class CampaignClickListener implements View.OnClickListener {
    public final CampaignChecker owner;
    public final View.OnClickListener delegate;
    public final View view;
    public final CampaignDTO campaign;
    public final Activity activity;

    @Override
    public final void onClick(View v) {
        CampaignChecker checker = this.owner;
        View.OnClickListener onViewClick = this.delegate;
        if (onViewClick != null) {
            // The delegate receives the banner view stored at construction, not the clicked view
            // v.
            onViewClick.onClick(this.view);
        }
        CampaignDTO campanha = this.campaign;

        Uri deepLink = Uri.parse(campanha.getDeepLink());

        //marca a campanha como clicada
        SharedPreferences.Editor e = checker.context.getSharedPreferences("Campaign", Context.MODE_PRIVATE).edit();
        e.putBoolean(campanha.getCode(), true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click handler does not block.
        e.apply();

        //deep link intent
        Intent i = new Intent(checker.context, JavaActivity.class);
        i.setData(deepLink);
        i.setAction(Intent.ACTION_VIEW);
        activity.startActivity(i);

        activity.finish();
    }


    public CampaignClickListener(CampaignChecker owner, View.OnClickListener delegate, View view, CampaignDTO campaign, Activity activity) {
        this.owner = owner;
        this.delegate = delegate;
        this.view = view;
        this.campaign = campaign;
        this.activity = activity;
    }
}
