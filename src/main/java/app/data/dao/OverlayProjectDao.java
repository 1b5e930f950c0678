/*
 * Reads, updates and deletes overlay placements in tb_overlay_projeto, each linking an overlay to
 * a project with position, size, rotation, alpha and effect settings. Reads join tb_overlay so
 * that readProject can build the overlay from the same row through OverlayDao.readOverlay. It then
 * loads the placement's motion effects through OverlayMotionDao, so one read spans three DAOs.
 * Updates and deletes also call ProjectDao.touchProject with the placement's startTime.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayProjectDao {
    public static OverlayProjectDao instance;

    public DatabaseHelper dbHelper;

    public static OverlayProjectDao getInstance() {
        if (instance == null) instance = new OverlayProjectDao();
        return instance;
    }

    public OverlayProjectDao() {
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Touches a project for each id before deleting all the rows in one statement. Every id must
     * exist, since findById returns null for a missing one and its startTime is read next. An
     * empty list does nothing.
     */
    public synchronized void deleteByIds(List<Long> idsList) {
        if (idsList.size() > 0) {
            Long[] ids = new Long[idsList.size()];
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
                // Looked up before the delete below, because once the delete runs the row can no
                // longer be read.
                OverlayProjeto chroma = findById(idsList.get(i));
                ProjectDao.touchProject(dbHelper, chroma.startTime);
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "tb_overlay_projeto",
                    String.format("id_overlay_projeto IN (%s)",
                            TextUtils.join(", ", ids)),
                    null
            );
        }
    }

    /**
     * Returns every placement of one overlay across projects, in database order. The join lets
     * readProject read the overlay columns from the same row.
     */
    public synchronized CopyOnWriteArrayList<OverlayProjeto> findByOverlayId(long overlayId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        CopyOnWriteArrayList<OverlayProjeto> list = new CopyOnWriteArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_overlay_projeto op LEFT JOIN tb_overlay o on op.id_overlay=o.id_overlay WHERE op.id_overlay= ?", new String[]{String.valueOf(overlayId)});
        if (cursor.moveToFirst()) {
            do {
                list.add(readProject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Both arguments are appended as raw SQL. A null or blank where returns all placements, but
     * orderBy must be non-null, since trim is called on it. The inner JOIN leaves out placements
     * whose overlay row is missing. OverlayMotionDao calls this with id_projeto = n, ordered by
     * ordem.
     */
    public synchronized CopyOnWriteArrayList<OverlayProjeto> queryProjects(String where, String orderBy) {
        CopyOnWriteArrayList<OverlayProjeto> list = new CopyOnWriteArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String and = "";
        if (where != null && !where.trim().isEmpty()) {
            and = " WHERE " + where;
        }
        if (!orderBy.trim().isEmpty()) {
            and += " ORDER BY " + orderBy;
        }
        Cursor cursor = db.rawQuery("SELECT * FROM tb_overlay_projeto op JOIN tb_overlay o on op.id_overlay=o.id_overlay" + and, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(readProject(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }


    /**
     * Returns the placement with that id. Returns null when no placement has the id, or when its
     * overlay row is missing, because of the inner join.
     */
    public synchronized OverlayProjeto findById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        OverlayProjeto overlayProjeto = null;
        Cursor cursor = db.rawQuery("SELECT * FROM tb_overlay_projeto op JOIN tb_overlay o on op.id_overlay=o.id_overlay WHERE op.id_overlay_projeto= ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            overlayProjeto = readProject(cursor);
        }
        cursor.close();
        return overlayProjeto;
    }

    /**
     * Reads the placement columns, then the overlay columns, from the same joined row. Each call
     * runs one more query for the placement's motion effects, so reading N placements issues N
     * extra queries.
     */
    public OverlayProjeto readProject(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id_overlay_projeto"));
        float x = cursor.getFloat(cursor.getColumnIndex("x"));
        float y = cursor.getFloat(cursor.getColumnIndex("y"));
        float newWidth = cursor.getFloat(cursor.getColumnIndex("newWidth"));
        float newHeight = cursor.getFloat(cursor.getColumnIndex("newHeight"));
        float rotation = cursor.getInt(cursor.getColumnIndex("rotacao"));
        float alpha = cursor.getFloat(cursor.getColumnIndex("alpha"));
        long projectId = cursor.getLong(cursor.getColumnIndex("id_projeto"));

        Overlay overlay = OverlayDao.getInstance().readOverlay(cursor);

        OverlayProjeto overlayProjeto = OverlayProjeto.create(id, overlay, projectId, x, y, rotation, newWidth, newHeight, alpha);
        String pathEdit = cursor.getString(cursor.getColumnIndex("editPath"));
        overlayProjeto.imageUri = (pathEdit == null ? null : Uri.parse(pathEdit));
        String maskPath = cursor.getString(cursor.getColumnIndex("maskPath"));
        overlayProjeto.maskUri = (maskPath == null ? null : Uri.parse(maskPath));
        overlayProjeto.zoom = cursor.getFloat(cursor.getColumnIndex("speed"));
        overlayProjeto.effectType = cursor.getInt(cursor.getColumnIndex("color"));
        float intensity = cursor.getFloat(cursor.getColumnIndex("colorIntensity"));
        overlayProjeto.motionIntensity = cursor.getInt(cursor.getColumnIndex("hFlip"));
        overlayProjeto.motionDuration = cursor.getInt(cursor.getColumnIndex("vFlip"));
        // without a tint color the intensity is always full
        overlayProjeto.rotationSpeed = overlayProjeto.effectType == Color.TRANSPARENT ? 1 : intensity;
        overlayProjeto.sequence = cursor.getLong(cursor.getColumnIndex("ordem"));

        List<OverlayMotionEffect> listMotion = OverlayMotionDao.getInstance().findByOverlayProjectId(id);
        // Cleared before filling, so the list holds exactly the stored effects and nothing else.
        overlayProjeto.motionEffects.clear();
        overlayProjeto.motionEffects.addAll(listMotion);

        return overlayProjeto;
    }

    /**
     * Writes the placement fields back to the row with id_overlay_projeto equal to project.id, and
     * returns the number of rows changed. The project named by startTime is touched even when no
     * row matched. project.overlay must be non-null, and its id re-points the placement to that
     * overlay.
     */
    public synchronized int updateProject(OverlayProjeto project) {
        ContentValues cv = new ContentValues();
        cv.put("x", project.x);
        cv.put("y", project.y);
        cv.put("rotacao", project.rotation);
        cv.put("newWidth", project.width);
        cv.put("newHeight", project.height);
        cv.put("alpha", project.depth);
        cv.put("id_overlay", project.overlay.id);
        cv.put("editPath", (project.imageUri == null ? null : project.imageUri.toString()));
        cv.put("maskPath", (project.maskUri == null ? null : project.maskUri.toString()));
        cv.put("speed", project.zoom);
        cv.put("color", project.effectType);
        // Stores 1 whenever the effect type is Color.TRANSPARENT, the same rule readProject
        // applies on load, so a placement with no tint always has full intensity.
        cv.put("colorIntensity", project.effectType == Color.TRANSPARENT ? 1 : project.rotationSpeed);
        cv.put("hFlip", project.motionIntensity);
        cv.put("vFlip", project.motionDuration);
        cv.put("ordem", project.sequence);

        int count = dbHelper.getWritableDatabase().update("tb_overlay_projeto", cv, "id_overlay_projeto = ?", new String[]{String.valueOf(project.id)});
        ProjectDao.touchProject(dbHelper, project.startTime);
        return count;
    }
}
