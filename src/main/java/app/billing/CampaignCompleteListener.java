/*
 * Handles the completion of a Firestore campaign query. On success the result is mapped to
 * CampaignDTO objects and only the first is considered. A CampaignBannerTask runs for it with the
 * stored activity, view and click listener when the campaign's initial date is not after the
 * stored calendar time and the "Campaign" preferences hold no true flag under its code. The
 * outcome is logged whether or not the query succeeded.
 */
package app.billing;

import com.google.firebase.firestore.QuerySnapshot;
import android.app.Activity;
import android.util.Log;
import android.view.View;

import br.com.eltara.models.CampaignDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.List;

public final class CampaignCompleteListener implements OnCompleteListener {
    public final CampaignChecker owner;
    public final Calendar calendar;
    public final Activity activity;
    public final View view;
    public final View.OnClickListener clickListener;

    public CampaignCompleteListener(CampaignChecker owner, Calendar calendar, Activity activity, View view, View.OnClickListener clickListener) {

              this.owner = owner;
      this.calendar = calendar;
      this.activity = activity;
      this.view = view;
      this.clickListener = clickListener;
}

    @Override
    public final void onComplete(Task task) {

        CampaignChecker owner = this.owner;
        Calendar calendar = this.calendar;
        Activity activity = this.activity;
        View view = this.view;
        View.OnClickListener clickListener = this.clickListener;

        if (task.isSuccessful() && task.getResult() != null) {
            List result = ((QuerySnapshot) task.getResult()).toObjects(CampaignDTO.class);


            // An empty result shows nothing; with several matches, the query's order decides which
            // campaign is first.
            if (result.size() > 0) {
               CampaignDTO campaignCategory = (CampaignDTO) result.get(0);


              // Boundary example: an initial date equal to the calendar time still passes, because
              // the comparison is <=. A code never written to the preferences reads as false.
              if (campaignCategory.getInicialDate().getTime() <= calendar.getTime().getTime() && !owner.context.getSharedPreferences("Campaign", 0).getBoolean(campaignCategory.getCode(), false)) {
                  Thread thread = new Thread((Runnable) (new CampaignBannerTask(owner, activity, view, campaignCategory, clickListener)));
                  thread.run();
              }
            }
        }

        // Logs the result, or the failure when the task did not succeed.
        Log.d("TASK", String.valueOf(task.isSuccessful() ? task.getResult() : task.getException()));


    }
}
