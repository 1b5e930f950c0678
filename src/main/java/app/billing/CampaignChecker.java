/*
 * Looks up the active campaign that ends soonest and passes the result to CampaignCompleteListener
 * along with the banner. One shared instance is kept, and each getInstance call gives it the
 * newest context.
 */
package app.billing;

import com.google.firebase.firestore.Query;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CampaignChecker {

    public static CampaignChecker instance;

    public Context context;

    public CampaignChecker (Context context) {
        this.context = context;
    }

    public static CampaignChecker getInstance (Context context) {
        if (instance == null) {
            instance = new CampaignChecker(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    public void checkCampaign (Activity activity, View banner, @Nullable View.OnClickListener bannerClickListener) {

        // The banner starts hidden; what happens to it after the query is up to
        // CampaignCompleteListener.
        banner.setVisibility(View.GONE);

        Calendar gc = new GregorianCalendar();

        Query queryOptions = FirebaseFirestore.getInstance().collection("campaign");
        // The query keeps campaigns whose finalDate is at or after the current time and whose
        // active flag is true, sorts them by finalDate ascending and keeps one, so the result is
        // the earliest-ending running campaign or nothing.
        queryOptions
                .whereGreaterThanOrEqualTo("finalDate", gc.getTime())
                .whereEqualTo("active", true)
                .orderBy("finalDate", Query.Direction.ASCENDING)
                .limit(1)
                .get()

                .addOnCompleteListener(new CampaignCompleteListener(this, gc, activity, banner, bannerClickListener));
    }

}
