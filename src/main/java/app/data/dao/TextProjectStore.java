/*
 * Stores a project's text layers in the SQLite table tb_texto_projeto. query builds a SELECT from
 * clauses the caller supplies, fromCursor turns each row into a TextoProjeto, updateText writes
 * one row back by id, and deleteByIds removes a batch. Each write passes the affected layer's
 * frameId to ProjectDao.touchProject, so deleteByIds reads every row before deleting it. The
 * database comes from the DatabaseHelper singleton, taken at construction. query, updateText,
 * getById and deleteByIds all lock on the store object, so calls through the shared instance run
 * one at a time.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talranix.eltara.core.beans.TextoProjeto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextProjectStore {

    public static TextProjectStore instance;
    public DatabaseHelper dbHelper;


    /**
     * Creates the store on first use and returns that same object on every later call.
     */
    public static TextProjectStore getInstance() {
        if (instance == null) {
            instance = new TextProjectStore();
        }
        return instance;
    }


    public TextProjectStore() {
        this.dbHelper = DatabaseHelper.getInstance();

    }

    /**
     * Touches each row's project first, then removes every row with one DELETE. For ids [4, 9] the
     * clause is "id_texto_projeto IN (4, 9)". An empty list does nothing at all, not even the
     * touch.
     */
    public void deleteByIds(List<Long> idsToDelete) {
        synchronized (this) {
            if (idsToDelete.size() > 0) {
                Long[] idsDeletarString = new Long[idsToDelete.size()];
                for (int i = 0; i < idsToDelete.size(); i++) {
                    idsDeletarString[i] = idsToDelete.get(i);
                    // The row has to be read before the DELETE below, because after it runs the
                    // frameId can no longer be looked up.
                    TextoProjeto textoProjeto = this.getById(idsToDelete.get(i));
                    ProjectDao.touchProject(dbHelper, textoProjeto.frameId);

                }
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // Longs join as plain digits, so the IN list needs no quoting.
                database.delete("tb_texto_projeto", String.format("id_texto_projeto IN (%s)", TextUtils.join(", ", idsDeletarString)), null);
            }
        }
    }

    /**
     * Returns the row with this id, or null when no row matches. It can take the lock that
     * deleteByIds already holds because Java monitors are reentrant.
     */
    private TextoProjeto getById(long id) {
        synchronized (this) {
            TextoProjeto obj = null;
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM tb_texto_projeto WHERE id_texto_projeto= ?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                obj = fromCursor(cursor);
            }
            cursor.close();
            return obj;
        }
    }

    /**
     * Appends condition after WHERE and sort after ORDER BY exactly as given, so each must already
     * be valid SQLite text, for example "id_projeto = 3" and "ordem ASC". A null or blank value
     * skips its clause. When no row matches, the list comes back empty.
     */
    public synchronized CopyOnWriteArrayList<TextoProjeto> query(@Nullable String condition, @Nullable String sort) {
        CopyOnWriteArrayList<TextoProjeto> results = new CopyOnWriteArrayList<>();

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        String sql = "SELECT * FROM tb_texto_projeto";
        if (condition != null && !condition.trim().isEmpty()) {
            sql += " WHERE " + condition;
        }

        if (sort != null && !sort.trim().isEmpty()) {
            sql += " ORDER BY " + sort;
        }

        Cursor cursor = database.rawQuery(sql, null);
        // moveToFirst is false on an empty result, so the do-while runs only when a first row
        // exists.
        if (cursor.moveToFirst()) {
            do {
                TextoProjeto imp = fromCursor(cursor);
                results.add(imp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Looks up each column by name, so the column order in the table does not matter. The ordem
     * column goes into duration after create, and uriImagem is parsed into a Uri.
     */
    public TextoProjeto fromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id_texto_projeto"));
        float x = cursor.getFloat(cursor.getColumnIndex("x"));
        float y = cursor.getFloat(cursor.getColumnIndex("y"));
        float newWidth = cursor.getFloat(cursor.getColumnIndex("newWidth"));
        float newHeight = cursor.getFloat(cursor.getColumnIndex("newHeight"));
        float rotacao = cursor.getInt(cursor.getColumnIndex("rotacao"));
        float alpha = cursor.getFloat(cursor.getColumnIndex("alpha"));
        long idProjeto = cursor.getLong(cursor.getColumnIndex("id_projeto"));
        String texto = cursor.getString(cursor.getColumnIndex("texto"));
        long tamanhoTexto = cursor.getLong(cursor.getColumnIndex("tamanhoTexto"));
        String ft = cursor.getString(cursor.getColumnIndex("fonte"));
        String ct = cursor.getString(cursor.getColumnIndex("corTexto"));
        String cf = cursor.getString(cursor.getColumnIndex("corFundo"));
        String uri = cursor.getString(cursor.getColumnIndex("uriImagem"));
        TextoProjeto object = TextoProjeto.create(id,
                idProjeto, x, y, rotacao, newWidth, newHeight, alpha, texto, ft, tamanhoTexto, ct, cf, Uri.parse(uri));
        object.duration = cursor.getLong(cursor.getColumnIndex("ordem"));
        return object;
    }

    /**
     * Writes every stored column except id_texto_projeto and id_projeto to the row matching
     * textoProjeto.id. It returns the number of rows changed: 1 on a hit, 0 when no row has that
     * id. corFundo is filled from fontFamily and uriImagem from fontUri, the same columns
     * fromCursor reads back.
     */
    public synchronized int updateText(TextoProjeto textoProjeto) {
        ContentValues values = new ContentValues();
        values.put("x", textoProjeto.x);
        values.put("y", textoProjeto.y);
        values.put("rotacao", textoProjeto.rotation);
        values.put("newWidth", textoProjeto.width);
        values.put("newHeight", textoProjeto.height);
        values.put("alpha", textoProjeto.opacity);
        values.put("texto", textoProjeto.text);
        values.put("tamanhoTexto", textoProjeto.fontSize);
        values.put("fonte", textoProjeto.fontName);
        values.put("corTexto", textoProjeto.color);
        values.put("corFundo", textoProjeto.fontFamily);
        values.put("uriImagem", textoProjeto.fontUri.toString());
        values.put("ordem", textoProjeto.duration);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int rowId = database.update("tb_texto_projeto", values, "id_texto_projeto = ?", new String[]{String.valueOf(textoProjeto.id)});
        // Runs after the update even when no row matched.
        ProjectDao.touchProject(dbHelper, textoProjeto.frameId);
        return rowId;
    }
}
