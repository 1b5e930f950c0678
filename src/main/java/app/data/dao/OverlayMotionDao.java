/*
 * Reads and deletes per-placement motion effect rows in tb_overlay_proj_motion, each tied to an
 * overlay placement by id_overlay_projeto. Reads go through queryEffects, which maps each row with
 * readEffect. deleteByProjectId first asks OverlayProjectDao for the project's placements, deletes
 * their effects, then marks the project touched through ProjectDao.
 */
package app.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayMotionDao {
    public static OverlayMotionDao instance;

    public DatabaseHelper dbHelper;

    public static OverlayMotionDao getInstance() {
        if (instance == null)
            instance = new OverlayMotionDao();
        return instance;
    }

    public OverlayMotionDao() {
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Deletes the effect rows whose id is in the list, in one statement; an empty list does
     * nothing.
     */
    public synchronized void deleteByIds(List<Long> idsList) {
        if (idsList.size() > 0) {
            Long[] ids = new Long[idsList.size()];
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "tb_overlay_proj_motion",
                    String.format("id IN (%s)",
                            TextUtils.join(", ", ids)),
                    null
            );
        }
    }

    /**
     * The placement lookup runs outside this instance's lock, under OverlayProjectDao's own lock.
     * Only the deletes and the touch run under this lock. A project with no placements deletes
     * nothing but is still touched.
     */
    public void deleteByProjectId(long projectId) {
        CopyOnWriteArrayList<OverlayProjeto> itens = OverlayProjectDao.getInstance().queryProjects("id_projeto = "+projectId, "ordem");

        synchronized (this) {
        for (OverlayProjeto ch : itens) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "tb_overlay_proj_motion",
                    "id_overlay_projeto = ?",
                    new String[]{String.valueOf(ch.id)}
            );
        }
        
        ProjectDao.touchProject(dbHelper, projectId);
        }
    }

    public synchronized List<OverlayMotionEffect> findByOverlayProjectId(long overlayProjectId) {
        String where = "id_overlay_projeto = " + overlayProjectId;
        return queryEffects(where, null);
    }

    /**
     * A null or blank where selects every row in the table. A non-blank where is appended as raw
     * SQL after WHERE, as findByOverlayProjectId does with id_overlay_projeto = n.
     */
    public synchronized List<OverlayMotionEffect> queryEffects(String where, String orderBy) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<OverlayMotionEffect> list = new ArrayList<>();
        String and = "";
        if (where != null && !where.trim().isEmpty()) {
            and = " WHERE " + where;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM tb_overlay_proj_motion" + and, new String[0]);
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
    public OverlayMotionEffect readEffect(Cursor cursor) {
        return new OverlayMotionEffect(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("id_overlay_projeto")),
                cursor.getString(cursor.getColumnIndex("motion_type")),
                cursor.getInt(cursor.getColumnIndex("intensity")),
                cursor.getInt(cursor.getColumnIndex("speed"))
        );
    }
}
