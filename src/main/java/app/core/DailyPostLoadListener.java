package app.core;

import androidx.annotation.NonNull;

import br.com.eltara.DailyPostActivity;
import br.com.eltara.models.DailypostDTO;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class DailyPostLoadListener implements OnCompleteListener<d.e.e.u.y> {

    // Activity
    public final DailyPostActivity activity;

    public DailyPostLoadListener(DailyPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<d.e.e.u.y> task) {
        try {
            if (task.isSuccessful()) {
                d.e.e.u.y querySnapshot = task.getResult();
                if (querySnapshot.b.b.isEmpty()) {
                    DailyPostActivity.showErrorAndFinish(activity);
                } else {
                    List<DailypostDTO> list = querySnapshot.d(DailypostDTO.class);
                    if (!activity.isFinishing()) {
                        DailyPostActivity.fillContent(activity, list.get(0));
                    }
                }
            } else {
                DailyPostActivity.showErrorAndFinish(activity);
            }
        } catch (Exception e) {
            DailyPostActivity.showErrorAndFinish(activity);
        }
    }
}
