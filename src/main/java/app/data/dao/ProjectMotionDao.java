/*
 * Reads and deletes project-level motion effect rows in tb_proj_motion, keyed by id_projeto, and
 * turns a project's effects into animation values on a TransformConfig. applyMotionEffects loads
 * the effects through the shared instance's findByProjectId, which goes through queryEffects and
 * readEffect. Deleting by project also marks the project touched through ProjectDao.
 */
package app.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talranix.eltara.core.beans.ProjectMotionEffect;
import com.talranix.eltara.core.beans.Projeto;

import app.preview.TransformConfig;
import app.model2.AnimationType;

import java.util.ArrayList;
import java.util.List;

public class ProjectMotionDao {
    public static ProjectMotionDao instance;

    public DatabaseHelper dbHelper;

    public static ProjectMotionDao getInstance() {
        if (instance == null)
            instance = new ProjectMotionDao();
        return instance;
    }


    public ProjectMotionDao() { 
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Only effect fields are set; with no effects the config keeps its earlier values except
     * baseScale. When two effects share a type, the last one read wins.
     */
    public static void applyMotionEffects(TransformConfig config, Projeto project) {
        ProjectMotionDao dao = ProjectMotionDao.getInstance();
        List<ProjectMotionEffect> effects = dao.findByProjectId(project.id);
        config.baseScale = project.zoom;
        if (!effects.isEmpty()) {
            for (ProjectMotionEffect e : effects) {
                int intensity = e.intensity;
                int speed = e.speed;
                // The stored motion_type must exactly match an AnimationType constant name, case
                // included, or valueOf throws IllegalArgumentException.
                switch (AnimationType.valueOf(e.name)) {
                    case SHAKE:
                        // Intensity scales linearly: 50 gives 0.05 and 100 gives 0.10. Each second
                        // value is the reciprocal of speed, so speed 4 gives 0.25, and speed 0
                        // gives Infinity under float division rather than an exception.
                        config.scaleX =  (0.10f * intensity) / 100.0f;
                        config.scaleY = (1 / ((float) speed));
                        break;
                    case TRANSX:
                        config.zoom =  (0.15f * intensity) / 100.0f;
                        config.alpha = (1 / ((float) speed));
                        break;
                    case ZOOM:
                        // Centred on 50: intensity 50 gives 0, 100 gives 0.25, and 0 gives -0.25.
                        config.pivotY = (0.25f * (intensity - 50)) / 50.0f;
                        config.pivotZ = (1 / ((float) speed));
                        break;
                    case TRANSY:
                        config.depth = (0.15f * intensity) / 100.0f;
                        config.opacity = (1 / ((float) speed));
                        break;
                    case ROTATION:
                        // The result is truncated to int, so intensity 50 gives 7.5 and is stored
                        // as 7.
                        config.skewX = (int) (0.15f * intensity);
                        config.skewY = (1 / ((float) speed));
                        break;
                }
            }
        }
    }

    /**
     * Deletes effect rows by id in one statement. An empty list does nothing, and no project is
     * touched.
     */
    public synchronized void deleteByIds(List<Long> idsList) {
        if (idsList.size() > 0) {
            Long[] ids = new Long[idsList.size()];
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "tb_proj_motion",
                    String.format("id IN (%s)", TextUtils.join(", ", ids)),
                    null
            );
        }
    }

    /**
     * Removes all of the project's effects and then touches the project, even when no row was
     * deleted.
     */
    public synchronized void deleteByProjectId(long projectId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(
                "tb_proj_motion",
                "id_projeto = ?",
                new String[]{String.valueOf(projectId)}
        );

        ProjectDao.touchProject(dbHelper, projectId);
    }

    public synchronized List<ProjectMotionEffect> findByProjectId(long projectId) {
        String where = "id_projeto = " + projectId;
        return queryEffects(where, null);
    }

    /**
     * A null or blank where selects every effect row. A non-blank where is appended as raw SQL
     * after WHERE, as findByProjectId does with id_projeto = n.
     */
    public synchronized List<ProjectMotionEffect> queryEffects(String where, String orderBy) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ProjectMotionEffect> list = new ArrayList<>();
        String and = "";
        if (where != null && !where.trim().isEmpty()) {
            and = " WHERE " + where;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM tb_proj_motion" + and, new String[0]);
        if (cursor.moveToFirst()) {
            do {
                list.add(readEffect(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Maps the current row by column name; the caller keeps the cursor's position and closes it.
     */
    public ProjectMotionEffect readEffect(Cursor cursor) {
        return new ProjectMotionEffect(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("id_projeto")),
                cursor.getString(cursor.getColumnIndex("motion_type")),
                cursor.getInt(cursor.getColumnIndex("intensity")),
                cursor.getInt(cursor.getColumnIndex("speed"))
        );
    }
}
