package app.billing;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Keeps one shared checker; the context is swapped on each getInstance call so it follows the
 * latest caller.
 */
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

        // The banner starts hidden and stays hidden unless the query listener decides to show it.
        banner.setVisibility(View.GONE);

        // The current time is both the lower bound of the query and passed on to the listener.
        Calendar gc = new GregorianCalendar();

        d.e.e.u.w queryOptions = FirebaseFirestore.getInstance().a("campaign");
        // Asks for at most one active campaign whose final date is not yet past, the one ending
        // soonest.
        queryOptions
                .k(d.e.e.u.n.a("finalDate"), d.e.e.u.i0.z.a_2.GREATER_THAN_OR_EQUAL, gc.getTime())
                .j("active", true)
                .d("finalDate", d.e.e.u.w.a_2.ASCENDING)
                .c(1)
                .b()
                .addOnCompleteListener(new CampaignCompleteListener(this, gc, activity, banner, bannerClickListener));
    }

}
