/*
 * Holds the catalog of skies in tb_sky, found either by the numeric id_sky or by the codigo
 * string, and ProjectDao uses the id lookup to attach a sky to each project it reads. insertSky
 * and updateSky write the same eleven columns, and cursorToSky maps a row back in constructor
 * order. The object fields map to the columns as name to codigo, description to titulo, imageUri
 * to uriCapa, previewUri to uriPreview, thumbUri to uriSky, frameCount to tempo, frameRate to fps,
 * category.level to plano and duration to versao. The instance is created lazily and shares
 * DatabaseHelper.getInstance().
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.model2.PlanTier;

import com.talranix.eltara.core.beans.Sky;

public class SkyDao {
    public static SkyDao instance;
    public DatabaseHelper database = DatabaseHelper.getInstance();

    //region SINGLETON

    public static SkyDao getInstance() {
        // Creates the shared instance on the first call and returns it after that.
        if (instance == null)
            instance = new SkyDao();
        return instance;
    }

    //endregion

    //region CRUD METHOS

    public synchronized Sky getSky(long id) {
        String query = "SELECT * FROM tb_sky WHERE id_sky= ?";
        Cursor c = database.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(id)});
        Sky sky = null;
        if (c.moveToFirst()) {
            sky = cursorToSky(c);
        }
        c.close();
        return sky;
    }

    /**
     * Returns null when no sky has this code.
     */
    public synchronized Sky getSky(String code) {
        Cursor c = database.getReadableDatabase().rawQuery("SELECT * FROM tb_sky WHERE codigo= ?", new String[]{code});
        Sky sky = null;
        if (c.moveToFirst()) {
            sky = cursorToSky(c);
        }
        c.close();
        return sky;
    }

    /**
     * Inserts a new row and sets sky.id to the id returned by insert, which is -1 if the insert
     * fails. imageUri and category must be non-null because they are dereferenced.
     */
    public synchronized void insertSky(Sky sky) {
        SQLiteDatabase database = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("codigo", sky.name);
        values.put("titulo", sky.description);
        values.put("uriCapa", sky.imageUri.toString());
        // A missing preview or thumb URI is stored as SQL NULL, and cursorToSky turns NULL back
        // into a null Uri.
        values.put("uriPreview", sky.previewUri == null ? null : sky.previewUri.toString());
        values.put("uriSky", sky.thumbUri == null ? null : sky.thumbUri.toString());
        values.put("width", sky.width);
        values.put("height", sky.height);
        values.put("tempo", sky.frameCount);
        values.put("fps", sky.frameRate);
        values.put("plano", sky.category.level);
        values.put("versao", sky.duration);

        sky.id = database.insert("tb_sky", null, values);

    }

    /**
     * Rewrites every column of the row with id sky.id and returns the number of rows changed. That
     * count is 0 if the id, for example one set by insertSky, matches no row.
     */
    public synchronized int updateSky(Sky sky) {
        ContentValues values = new ContentValues();
        values.put("codigo", sky.name);
        values.put("titulo", sky.description);
        values.put("uriCapa", sky.imageUri.toString());
        values.put("uriPreview", sky.previewUri == null? null : sky.previewUri.toString());
        values.put("uriSky", sky.thumbUri == null? null : sky.thumbUri.toString());
        values.put("width", sky.width);
        values.put("height", sky.height);
        values.put("tempo", sky.frameCount);
        values.put("fps", sky.frameRate);
        values.put("plano", sky.category.level);
        values.put("versao", sky.duration);

        return database.getWritableDatabase().update("tb_sky", values, "id_sky = ?", new String[]{String.valueOf(sky.id)});
    }

    /**
     * width and height are read as floats. The plano level is turned back into a PlanTier with
     * fromLevel, the inverse of the category.level written on save.
     */
    public Sky cursorToSky(Cursor c) {
        int idSky = c.getInt(c.getColumnIndex("id_sky"));
        String name = c.getString(c.getColumnIndex("codigo"));
        String description = c.getString(c.getColumnIndex("titulo"));
        float width = c.getFloat(c.getColumnIndex("width"));
        float height = c.getFloat(c.getColumnIndex("height"));
        Uri imageUri = Uri.parse(c.getString(c.getColumnIndex("uriCapa")));
        String aux = c.getString(c.getColumnIndex("uriPreview"));
        Uri previewUri = aux == null ? null : Uri.parse(aux);
        aux = c.getString(c.getColumnIndex("uriSky"));
        Uri thumbUri = (aux == null) ? null : Uri.parse(aux);
        int tempo = c.getInt(c.getColumnIndex("tempo"));
        int tapsAmount = c.getInt(c.getColumnIndex("fps"));
        PlanTier plan = PlanTier.fromLevel(c.getInt(c.getColumnIndex("plano")));
        int version = c.getInt(c.getColumnIndex("versao"));

        return new Sky(idSky, name, description, width, height, imageUri, previewUri, thumbUri, tempo, tapsAmount, plan, version);
    }

    //endregion
}
