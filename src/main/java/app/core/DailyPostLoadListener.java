/*
 * Handles the end of a Firestore query for daily posts. The first returned document is mapped to
 * DailypostDTO and handed to DailyPostActivity.fillContent. An empty result, a failed task or any
 * exception goes to showErrorAndFinish.
 */
package app.core;

import com.google.firebase.firestore.QuerySnapshot;
import androidx.annotation.NonNull;

import br.com.eltara.DailyPostActivity;
import br.com.eltara.models.DailypostDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class DailyPostLoadListener implements OnCompleteListener<QuerySnapshot> {

    // Activity
    public final DailyPostActivity activity;

    public DailyPostLoadListener(DailyPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        try {
            if (task.isSuccessful()) {
                QuerySnapshot querySnapshot = task.getResult();
                if (querySnapshot.isEmpty()) {
                    DailyPostActivity.showErrorAndFinish(activity);
                } else {
                    List<DailypostDTO> list = querySnapshot.toObjects(DailypostDTO.class);
                    // Filling is skipped when the activity is already closing, since the query can
                    // complete after the user has left the screen.
                    if (!activity.isFinishing()) {
                        DailyPostActivity.fillContent(activity, list.get(0));
                    }
                }
            } else {
                DailyPostActivity.showErrorAndFinish(activity);
            }
        } catch (Exception e) {
            // This also catches exceptions from getResult, toObjects or fillContent, so a failure
            // there ends the screen through the same error path.
            DailyPostActivity.showErrorAndFinish(activity);
        }
    }
}
