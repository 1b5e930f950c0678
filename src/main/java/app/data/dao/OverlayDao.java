/*
 * Reads and writes overlay rows in the tb_overlay SQLite table through a lazily created shared
 * instance that takes its DatabaseHelper once, at construction. queryOverlays builds a filtered
 * and sorted SELECT over external overlays, and findByCode looks one overlay up by code. Both turn
 * each cursor row into an Overlay through readOverlay, which other DAOs also call on joined
 * cursors. insertOverlay and updateOverlay copy the same set of fields into ContentValues: insert
 * stores the new row id back on the object, and update matches on that id.
 */
package app.data.dao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.talranix.eltara.core.beans.Overlay;

import com.google.firebase.firestore.Query;

import app.model2.PlanTier;

import java.util.ArrayList;
import java.util.List;

public class OverlayDao {

    /**
     * Shared instance handed out by getInstance; it is null until the first call.
     */
    public static OverlayDao instance;

    public DatabaseHelper dbHelper;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OverlayDao getInstance(){
        if(instance==null)
            instance = new OverlayDao();
        return instance;
    }

    public OverlayDao(){
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Deletes every tb_overlay row whose id is in the list, in a single statement; for ids 4 and 9
     * the clause becomes id_overlay IN (4, 9). An empty list skips the call, which avoids sending
     * an empty IN () clause. A null list throws on size().
     */
    public synchronized void deleteByIds(List<Long> idsList) {
        if(idsList.size() > 0) {
            Long[] ids = new Long[idsList.size()];
            for (int i = 0; i < idsList.size(); i++) {
                ids[i] = idsList.get(i);
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(
                    "tb_overlay",
                    String.format("id_overlay IN (%s)", TextUtils.join(", ", ids)),
                    null
            );
        }
    }


    /**
     * Returns only rows with external = 1, narrowed by whichever filter flags are set and always
     * ordered with favourites first. The set flags are joined with OR, so they widen each other:
     * onlyFav plus onlyNotUsed returns favourites together with overlays linked to no project.
     * With no flag set, every external overlay is returned. sortedBy is spliced into ORDER BY
     * after favorito DESC, and any order other than ASCENDING sorts descending.
     */
    public synchronized List<Overlay> queryOverlays(boolean onlyFav, boolean onlyNotUsed, boolean filterByCurrentProject, boolean filterByOtherProject, long currentProjectId, String sortedBy, Query.Direction order) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Overlay> list = new ArrayList<>();

        String and = "";
        String where = "";

        if(onlyFav){
            where += "id_overlay IN (SELECT id_overlay FROM tb_overlay WHERE favorito = 1)";
        }
        // A separator is added only when an earlier clause exists, so the first set flag starts
        // the string with no leading OR.
        if(onlyNotUsed){
            if(!where.isEmpty())
                where += " OR ";
            where += "id_overlay NOT IN (SELECT id_overlay FROM tb_overlay_projeto)";
        }
        if(filterByCurrentProject){
            if(!where.isEmpty())
                where += " OR ";
            where += "id_overlay IN (SELECT id_overlay FROM tb_overlay_projeto WHERE id_projeto = " + currentProjectId + ")";

        }
        // Refers to the outer alias o, so it matches overlays linked to at least one project other
        // than currentProjectId, even when they are also linked to the current one.
        if(filterByOtherProject){
            if(!where.isEmpty())
                where += " OR ";

            where += " EXISTS (SELECT id_overlay FROM tb_overlay_projeto WHERE id_projeto != " + currentProjectId + " AND id_overlay = o.id_overlay)";

        }

        // The OR group is wrapped in parentheses so that it binds as a whole to external = 1. For
        // example, onlyFav with filterByCurrentProject and project 7 gives external = 1 AND
        // (favourite OR linked to project 7).
        if(!where.isEmpty()){
            and = " AND (" + where + ") ";
        }
        // A null or blank sortedBy falls back to favourites first, with no secondary order.
        if(sortedBy != null && !sortedBy.trim().isEmpty())
            and += " ORDER BY favorito DESC, " + sortedBy + (order == Query.Direction.ASCENDING ? " ASC" : " DESC");
        else
            and += " ORDER BY favorito DESC";

        Cursor cursor = db.rawQuery(
                "SELECT * FROM tb_overlay o WHERE external = 1 " + and
                , new String[0]
        );
        // moveToFirst is false on an empty result, so no row is read and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                list.add(readOverlay(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Compares codigo through upper() on both sides, so the match ignores case, and code is passed
     * as a bound parameter. Returns the first matching row, or null when none matches.
     */
    public synchronized Overlay findByCode(String code){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Overlay overlay = null;

        Cursor cursor = db.rawQuery("SELECT * FROM tb_overlay WHERE upper(codigo)= upper(?)", new String[]{code});
        if (cursor.moveToFirst()) {
            overlay = readOverlay(cursor);
        }
        cursor.close();
        return overlay;
    }

    /**
     * Builds an Overlay from the cursor's current row by looking columns up by name. It therefore
     * works on any cursor that carries these tb_overlay columns, including the joined cursors in
     * OverlayProjectDao. The caller positions the cursor and closes it.
     */
    public Overlay readOverlay(Cursor cursor) {
        Overlay.MediaType type = Overlay.MediaType.fromValue(cursor.getInt(cursor.getColumnIndex("tipo_overlay")));
        int idOverlay = cursor.getInt(cursor.getColumnIndex("id_overlay"));
        String codigo = cursor.getString(cursor.getColumnIndex("codigo"));
        String titulo = cursor.getString(cursor.getColumnIndex("titulo"));
        float width = cursor.getFloat(cursor.getColumnIndex("width"));
        float height = cursor.getFloat(cursor.getColumnIndex("height"));
        String chromaKey = cursor.getString(cursor.getColumnIndex("chromaKey"));
        float semelhanca_chromaKey = cursor.getFloat(cursor.getColumnIndex("semelhanca_chromaKey"));
        float mistura_chromaKey = cursor.getFloat(cursor.getColumnIndex("mistura_chromaKey"));
        float max_alpha = cursor.getFloat(cursor.getColumnIndex("max_alpha"));
        // The cover URI is parsed with no null check, unlike the preview and overlay URIs below,
        // which become null when their column is null.
        Uri uriCapa = Uri.parse(cursor.getString(cursor.getColumnIndex("uriCapa")));
        String uriPreviewPath = cursor.getString(cursor.getColumnIndex("uriPreview"));
        Uri uriPreview = uriPreviewPath == null ? null : Uri.parse(uriPreviewPath);
        String uriOverlayPath = cursor.getString(cursor.getColumnIndex("uriOverlay"));
        Uri uriOverlay = uriOverlayPath == null ? null : Uri.parse(uriOverlayPath);
        int tempo = cursor.getInt(cursor.getColumnIndex("tempo"));
        int fps = cursor.getInt(cursor.getColumnIndex("fps"));
        PlanTier planos = PlanTier.fromLevel(cursor.getInt(cursor.getColumnIndex("plano")));
        int versao = cursor.getInt(cursor.getColumnIndex("versao"));
        // Flags are stored as integers, and only the value 1 reads as true.
        boolean external = cursor.getInt(cursor.getColumnIndex("external")) == 1;
        boolean favorito = cursor.getInt(cursor.getColumnIndex("favorito")) == 1;

        Overlay overlay = null;
        // Picks the factory by media type. Only video also receives the chroma-key settings, tempo
        // and fps.
        switch (type){
            case Video:
                overlay = Overlay.createVideo(idOverlay, external, favorito, codigo, titulo, width, height, max_alpha, chromaKey, semelhanca_chromaKey, mistura_chromaKey, uriCapa, uriPreview, uriOverlay, tempo, fps, planos, versao);
                break;
            case Imagem:
                overlay = Overlay.createImage(idOverlay, external, favorito, codigo, titulo, width, height, max_alpha, uriCapa, uriPreview, uriOverlay, planos, versao);
                break;
            case Gif:
                overlay = Overlay.createGif(idOverlay, external, favorito, codigo, titulo, width, height, max_alpha, uriCapa, uriPreview, uriOverlay, planos, versao);
                break;
            // For an unrecognised type, the raw column value is reported to Crashlytics and null
            // is returned. findByCode can then return null, and queryOverlays can hold null
            // entries.
            case UNKNOWN:

                FirebaseCrashlytics.getInstance().recordException(new Exception("ETipo Ovelay Desconhecido : "+cursor.getInt(cursor.getColumnIndex("tipo_overlay"))));
                break;

        }
        return overlay;
    }

    /**
     * Inserts a row built from the overlay's fields and writes the generated row id into
     * overlay.id. SQLiteDatabase.insert returns -1 on failure, and that value becomes the id.
     * imageUri must be non-null, since toString is called on it.
     */
    public synchronized void insertOverlay(Overlay overlay) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tipo_overlay", overlay.type.value);
        cv.put("codigo", overlay.name);
        cv.put("titulo", overlay.label);
        cv.put("chromaKey", overlay.extraData);
        cv.put("semelhanca_chromaKey", overlay.width);
        cv.put("mistura_chromaKey", overlay.height);
        cv.put("max_alpha", overlay.scale);
        cv.put("uriCapa", overlay.imageUri.toString());
        cv.put("uriPreview", overlay.thumbUri == null ? null : overlay.thumbUri.toString());
        cv.put("uriOverlay", overlay.previewUri == null ? null : overlay.previewUri.toString());
        cv.put("width", overlay.positionX);
        cv.put("height", overlay.positionY);
        cv.put("tempo", overlay.frameCount);
        cv.put("fps", overlay.frameRate);
        cv.put("plano", overlay.licenseTier.level);
        cv.put("versao", overlay.sortOrder);
        cv.put("external", overlay.locked ? 1 : 0);
        cv.put("favorito", overlay.muted ? 1 : 0);
        overlay.id = db.insert("tb_overlay", null, cv);
    }

    /**
     * Writes the same columns as insertOverlay onto the row whose id_overlay equals overlay.id.
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    public synchronized int updateOverlay(Overlay overlay) {
        ContentValues cv = new ContentValues();
        cv.put("tipo_overlay", overlay.type.value);
        cv.put("codigo", overlay.name);
        cv.put("titulo", overlay.label);
        cv.put("chromaKey", overlay.extraData);
        cv.put("semelhanca_chromaKey", overlay.width);
        cv.put("mistura_chromaKey", overlay.height);
        cv.put("max_alpha", overlay.scale);
        cv.put("uriCapa", overlay.imageUri.toString());
        cv.put("uriPreview", overlay.thumbUri == null ? null : overlay.thumbUri.toString());
        cv.put("uriOverlay", overlay.previewUri == null ? null : overlay.previewUri.toString());
        cv.put("width", overlay.positionX);
        cv.put("height", overlay.positionY);
        cv.put("tempo", overlay.frameCount);
        cv.put("fps", overlay.frameRate);
        cv.put("plano", overlay.licenseTier.level);
        cv.put("versao", overlay.sortOrder);
        cv.put("external", overlay.locked ? 1 : 0);
        cv.put("favorito", overlay.muted ? 1 : 0);
        return dbHelper.getWritableDatabase().update("tb_overlay", cv, "id_overlay = ?", new String[]{String.valueOf(overlay.id)});
    }


}
