/*
 * Keeps each project's segmentations in tb_segmentacao_projeto through a lazily created instance
 * that uses DatabaseHelper.getInstance(). Each write (insert or delete) then calls
 * ProjectDao.touchProject, so the owning project is marked unsynced with a fresh last_update. The
 * reads share cursorToSegmentation to turn rows into SegmentacaoProjeto objects.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.talranix.eltara.core.beans.SegmentacaoProjeto;

import java.util.concurrent.CopyOnWriteArrayList;

public class SegmentationDao {

    public static SegmentationDao instance;
    public DatabaseHelper database = DatabaseHelper.getInstance();

    /**
     * Creates the shared instance on the first call and returns it after that.
     */
    public static SegmentationDao getInstance() {
        if (instance == null) instance = new SegmentationDao();
        return instance;
    }

    /**
     * Removes every segmentation of the project and then touches the project row.
     */
    public synchronized void deleteByProject(long projectId){
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("tb_segmentacao_projeto","id_projeto = ?", new String[]{String.valueOf(projectId)});
        ProjectDao.touchProject(database, projectId);
    }

    public synchronized CopyOnWriteArrayList<SegmentacaoProjeto> listSegmentations(@Nullable String where, @Nullable String order){
        CopyOnWriteArrayList<SegmentacaoProjeto> list = new CopyOnWriteArrayList<>();
        // The where text is placed into the SQL as given, with no bound arguments. A null or blank
        // value selects every row.
        String query = "SELECT * FROM tb_segmentacao_projeto" + (where == null || where.trim().isEmpty()? "" : " WHERE " + where);
        Cursor c = database.getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()){
            do {
                SegmentacaoProjeto segmentacao = cursorToSegmentation(c);
                list.add(segmentacao);
            }while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public synchronized SegmentacaoProjeto getSegmentation(long segId, String label){
        // The first argument is matched against id_projeto, not a segmentation id. The method
        // returns the first row with that label, or null.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT * FROM tb_segmentacao_projeto WHERE id_projeto = ? and tipo = ?", new String[]{String.valueOf(segId), label});
        SegmentacaoProjeto seg = null;
        if (c.moveToFirst()){
            seg = cursorToSegmentation(c);
        }
        c.close();
        return seg;
    }

    /**
     * The rect columns are read as floats and truncated toward zero, so a stored 12.7 becomes 12
     * and -3.9 becomes -3.
     */
    public SegmentacaoProjeto cursorToSegmentation(Cursor c){
        SegmentacaoProjeto segmentotacao = null;

        int id = c.getInt(c.getColumnIndex("id_segmentacao_projeto"));
        int projectId = c.getInt(c.getColumnIndex("id_projeto"));
        int left = (int) c.getFloat(c.getColumnIndex("rectLeft"));
        int top = (int) c.getFloat(c.getColumnIndex("rectTop"));
        int right = (int) c.getFloat(c.getColumnIndex("rectRight"));
        int bottom = (int) c.getFloat(c.getColumnIndex("rectBottom"));
        String label = c.getString(c.getColumnIndex("tipo"));
        Uri imageUri = Uri.parse(c.getString(c.getColumnIndex("uriImagem")));

        segmentotacao = new SegmentacaoProjeto(id, projectId, label, imageUri, new Rect(left, top, right, bottom));
        return segmentotacao;
    }

    //region CRUD

    public synchronized void insertSegmentation(SegmentacaoProjeto segmentacao){
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues vs = new ContentValues();
        vs.put("tipo", segmentacao.label);
        vs.put("rectLeft",segmentacao.bounds.left);
        vs.put("rectTop",segmentacao.bounds.top);
        vs.put("rectRight", segmentacao.bounds.right);
        vs.put("rectBottom", segmentacao.bounds.bottom);
        vs.put("uriImagem", segmentacao.maskUri.toString());
        vs.put("id_projeto", segmentacao.parentId);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is stored
        // on the object before the parent project is touched.
        segmentacao.id = db.insert("tb_segmentacao_projeto", null, vs);
        ProjectDao.touchProject(database, segmentacao.parentId);
    }

    //endregion
}
