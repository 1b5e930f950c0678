/*
 * Success callback for a Firestore query that reads the first document as a SkyDTO. If that
 * document's notification expiration date is later than both minExpiration and the current time,
 * it shows anchorView. It also sets the container height through TooltipHelper.setToolbarHeight
 * with false and stores the date under prefKey. An empty result changes nothing.
 */
package app.billing;

import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import android.view.View;
import android.view.ViewGroup;

import br.com.eltara.models.SkyDTO;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Date;

public class SkyExpirationListener  implements OnSuccessListener {


    public final TooltipHelper owner;
    public final long minExpiration;
    public final ViewGroup container;
    public final View anchorView;
    public final String prefKey;

    public SkyExpirationListener(TooltipHelper owner, long minExpiration, ViewGroup container, View anchorView, String prefKey) {

        this.owner = owner;
        this.minExpiration = minExpiration;
        this.container = container;
        this.anchorView = anchorView;
        this.prefKey = prefKey;
    }

    @Override
    public void onSuccess(Object documentSnapshots) {
        if (((QuerySnapshot) documentSnapshots).size() > 0) {
            SkyDTO skyCategory = (SkyDTO) ((DocumentSnapshot) ((QuerySnapshot) documentSnapshots).getDocuments().get(0)).toObject(SkyDTO.class);
            // A missing date becomes -1, which is never above a non-negative minExpiration, so it
            // counts as expired.
            long newDate  = skyCategory.getNotificationExpirationDate() != null ? skyCategory.getNotificationExpirationDate().getTime() : -1L;

            // The date must be strictly later: minExpiration 1000 with date 1000 is expired.
            boolean isExpired = newDate <= minExpiration
                    || newDate < new Date().getTime();

            if (!isExpired) {
                anchorView.setVisibility(View.VISIBLE);
                owner.setToolbarHeight(container, false);
                owner.saveExpirationDate(prefKey, newDate);


            }
        }
    }
}
