/*
 * Writes a speed-bar position into the current project's duration and saves the project row, and
 * does nothing when no project is open.
 */
package app.core;

import app.data.dao.ProjectDao;
import br.com.eltara.JavaActivity;
import br.com.eltara.ActivityToolCallback;

/**
 * Stores the loop length chosen on the speed bar in the project once the drag ends.
 */
public class SpeedCommitTask implements Runnable {

    public final ActivityToolCallback owner;
    public final int position;

    public SpeedCommitTask(ActivityToolCallback owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void run() {
        // The activity is read from owner when the task runs, not when it is built.
        JavaActivity activity = owner.activity;
        if (activity.projeto != null) {
            activity.projeto.setDuration(position);
            ProjectDao.saveProject(activity.dbHelper, activity.projeto);
        }
    }
}
