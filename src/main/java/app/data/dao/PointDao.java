/*
 * Persists a project's motion points as rows of tb_ponto. Every method is static and synchronized
 * and takes the DatabaseHelper to use, so callers choose the database while all three methods
 * share one lock.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talranix.eltara.core.beans.Ponto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores, reads and deletes a project's motion points in tb_ponto. The class object is the lock for that table.
 */
public class PointDao {

    /**
     * Returns an empty list when the project has no points.
     */
    public static synchronized CopyOnWriteArrayList<Ponto> findPoints(DatabaseHelper dbHelper, long projectId) {
        // A CopyOnWriteArrayList lets callers iterate the returned list while another thread
        // changes it.
        CopyOnWriteArrayList<Ponto> list = new CopyOnWriteArrayList<>();
        // Rows come back ordered by id, so points are returned in the order they were inserted.
        Cursor cursor = dbHelper.getReadableDatabase().query("tb_ponto", null, "id_projeto = ?",
                new String[]{String.valueOf(projectId)}, null, null, "id");
        if (cursor.moveToFirst()) {
            do {
                Ponto p = new Ponto(cursor.getFloat(cursor.getColumnIndex("x")), cursor.getFloat(cursor.getColumnIndex("y")),
                        cursor.getFloat(cursor.getColumnIndex("x_end")), cursor.getFloat(cursor.getColumnIndex("y_end")));
                p.id = cursor.getLong(cursor.getColumnIndex("id"));
                // fixed is stored as 1 or 0, and any value other than 1 reads as false.
                p.endPending = cursor.getInt(cursor.getColumnIndex("fixed")) == 1;
                list.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Stores a point (in project image pixels) of the project and gives it its row id.
     */
    public static synchronized void insertPoint(DatabaseHelper dbHelper, Ponto p, long projectId) {
        ContentValues values = new ContentValues();
        values.put("id_projeto", projectId);
        values.put("x", p.x);
        values.put("y", p.y);
        values.put("x_end", p.endX);
        values.put("y_end", p.endY);
        values.put("fixed", p.endPending ? 1 : 0);
        // SQLiteDatabase.insert returns -1 on failure, and that -1 becomes the point's id.
        p.id = dbHelper.getWritableDatabase().insert("tb_ponto", null, values);
    }

    /**
     * Deletes the rows of the given points of one project; points never stored (id 0) have none.
     */
    public static synchronized void deletePoints(DatabaseHelper dbHelper, List<Ponto> points, long projectId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Ponto p : points) {
            // The check also skips the -1 id left by a failed insert, and the id_projeto condition
            // limits each delete to rows of projectId.
            if (p.id > 0) {
                db.delete("tb_ponto", "id = ? AND id_projeto = ?",
                        new String[]{String.valueOf(p.id), String.valueOf(projectId)});
            }
        }
    }
}
