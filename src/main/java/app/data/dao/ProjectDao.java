/*
 * Stores and reads projects in tb_projeto through a DatabaseHelper, using static synchronized
 * methods that all share the ProjectDao class lock. listProjects builds Projeto objects from row
 * fields only, while getProject also decodes the stored image blob and loads points, overlays,
 * texts and motion effects through their own DAOs. saveProject and updateDescription change
 * existing rows, set cloudSynchronized to 0 and refresh last_update, as touchProject does, and the
 * child DAOs call touchProject after their own writes. deleteProject loads the whole project
 * first, removes its files and child rows through the other DAOs, and deletes the project row
 * last.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Ponto;
import com.talranix.eltara.core.beans.ProjectMotionEffect;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.Sky;
import com.talranix.eltara.core.beans.TextoProjeto;

import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import parallax.view.ParallaxManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectDao {

    /**
     * Counts a user's projects with a compiled statement. A null userId builds "user_uid IS NULL"
     * and binds nothing; a userId such as "abc" builds "user_uid= ?" and binds it as argument 1.
     */
    public static synchronized long countProjects(DatabaseHelper dbHelper, String userId){
        String query = "SELECT  count(*) FROM tb_projeto WHERE user_uid" + (userId == null? " IS NULL" : "= ?");
        SQLiteStatement statement = dbHelper.getReadableDatabase().compileStatement(query);
        if (userId != null) {
            statement.bindString(1, userId);
        }
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    /**
     * Returns the user's projects newest first by id, or an empty list when none match. Unlike
     * getProject, it reads no mascara blob and loads no points, overlays, texts or motion effects.
     */
    public static synchronized List<Projeto> listProjects(DatabaseHelper dbHelper, String userId){
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The positional getters below, indexes 0 to 11, depend on this exact column order; the
        // later fields are read by name.
        String[] columns = {
                "id",
                "descricao",
                "uri",
                "resolucao",
                "tempo",
                "crop_left",
                "crop_top",
                "crop_right",
                "crop_bottom",
                "crop_type",
                "uri_audio",
                "id_audio",
                "trim_audio_init",
                "trim_audio_fim",
                "id_sky",
                "sky_color",
                "sky_intensity",
                "parallax_effect",
                "parallax_intensity",
                "parallax_blur",
                "camera_distance",
                "user_uid",
                "cloudId",
                "cloudSynchronized",
                "segmentationProcessed",
                "creation",
                "last_update"
        };
        // A null user id is matched with IS NULL, as in countProjects, and no argument is bound.
        Cursor cursor = db.query("tb_projeto", columns, userId == null? "user_uid IS NULL" : "user_uid=?", userId == null? null : new String[] {String.valueOf(userId)}, null, null, "id desc", null);

        List<Projeto> list = new ArrayList<>();
        if (cursor.moveToFirst()){
            do{
                // The id is read as a string from column 0 and parsed to int, and the uri column
                // is parsed into the image Uri.
                Projeto p = new Projeto(Integer.parseInt(cursor.getString(0)), cursor.getString(cursor.getColumnIndex("user_uid")),
                                        cursor.getString(1),null, Uri.parse(cursor.getString(2)),
                                        cursor.getInt(3),cursor.getInt(4));
                p.cropRect = new Rect(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
                p.modeId = cursor.getInt(9);

                // Audio is chosen in priority order: uri_audio first, wrapped by
                // Audio.createInternal, then id_audio looked up in AudioRepository, otherwise
                // none. saveProject writes at most one of the two columns, so only one branch
                // matches a saved row.
                if (!cursor.isNull(10)){
                    Audio a = Audio.createInternal(Uri.parse(cursor.getString(10)));
                    p.setAudio(a);
                }else if (!cursor.isNull(11)){
                    Audio a = AudioRepository.getInstance().findById(cursor.getInt(11));
                    p.setAudio(a);
                }else{
                    p.setAudio(null);
                }

                int trimIni = cursor.getInt(cursor.getColumnIndex("trim_audio_init"));
                int trimFim = cursor.getInt(cursor.getColumnIndex("trim_audio_fim"));
                p.setTiming(trimIni, trimFim);

                // When no sky row matches id_sky, the stored sky columns are ignored and flags and
                // rotation fall back to 0 and 50.
                int skyId = cursor.getInt(cursor.getColumnIndex("id_sky"));
                Sky sky = SkyDao.getInstance().getSky(skyId);
                p.sky = sky;
                p.flags = sky == null? 0 : cursor.getInt(cursor.getColumnIndex("sky_color"));
                p.rotation = sky == null? 50 : cursor.getInt(cursor.getColumnIndex("sky_intensity"));

                p.layout = cursor.getInt(cursor.getColumnIndex("parallax_effect"));
                p.tempo = cursor.getInt(cursor.getColumnIndex("parallax_intensity"));
                p.loops = cursor.getInt(cursor.getColumnIndex("parallax_blur"));
                p.zoom = cursor.getFloat(cursor.getColumnIndex("camera_distance"));
                p.tag = cursor.getString(cursor.getColumnIndex("cloudId"));
                // Only a stored 1 maps to true for hidden and locked; any other value gives false.
                p.hidden = cursor.getInt(cursor.getColumnIndex("cloudSynchronized")) == 1;
                p.locked = cursor.getInt(cursor.getColumnIndex("segmentationProcessed")) == 1;
                // creation and last_update hold epoch milliseconds, the format saveProject writes
                // with Date.getTime().
                p.createdDate = new Date(cursor.getLong(cursor.getColumnIndex("creation")));
                p.modifiedDate = new Date(cursor.getLong(cursor.getColumnIndex("last_update")));

                list.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no row has this id. The column list has mascara at index 2, so every
     * positional index after it is one higher than in listProjects.
     */
    public static synchronized Projeto getProject(DatabaseHelper dbHelper, long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {
                "id",
                "descricao",
                "mascara",
                "uri",
                "resolucao",
                "tempo",
                "crop_left",
                "crop_top",
                "crop_right",
                "crop_bottom",
                "crop_type",
                "uri_audio",
                "id_audio",
                "trim_audio_init",
                "trim_audio_fim",
                "id_sky",
                "sky_color",
                "sky_intensity",
                "parallax_effect",
                "parallax_intensity",
                "parallax_blur",
                "camera_distance",
                "user_uid",
                "cloudId",
                "cloudSynchronized",
                "segmentationProcessed",
                "creation",
                "last_update"
        };

        Projeto p = null;

        Cursor cursor = db.query("tb_projeto", columns, "id=?", new String[] {String.valueOf(id)}, null, null, "id", null);

        if (cursor.moveToFirst()){
            p = new Projeto(Integer.parseInt(cursor.getString(0)), cursor.getString(cursor.getColumnIndex("user_uid")),
                            cursor.getString(1), null, Uri.parse(cursor.getString(3)),
                            cursor.getInt(4), cursor.getInt(5));
            // The blob written by saveProject is decoded and then copied into a mutable ARGB_8888
            // bitmap.
            if (cursor.getBlob(2) != null){
                byte[] b = cursor.getBlob(2);
                Paint paint = BitmapUtils.paint;
                p.previewBitmap = BitmapFactory.decodeByteArray(b,0,b.length).copy(Bitmap.Config.ARGB_8888, true);
            }

            p.cropRect = new Rect(cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9));
            p.modeId = cursor.getInt(10);

            //audio
            if (!cursor.isNull(11)){
                Audio a = Audio.createInternal(Uri.parse(cursor.getString(11)));
                p.setAudio(a);
            }else if (!cursor.isNull(12)){
                Audio a = AudioRepository.getInstance().findById(cursor.getInt(12));
                p.setAudio(a);
            }else{
                p.setAudio(null);
            }

            //trims
            int trimIni = cursor.getInt(cursor.getColumnIndex("trim_audio_init"));
            int trimFim = cursor.getInt(cursor.getColumnIndex("trim_audio_fim"));
            p.setTiming(trimIni, trimFim);

            //sky
            int skyId = cursor.getInt(cursor.getColumnIndex("id_sky"));
            Sky sky = SkyDao.getInstance().getSky(skyId);

            p.sky = sky;
            p.flags = sky == null? 0 : cursor.getInt(cursor.getColumnIndex("sky_color"));
            p.rotation = sky == null? 50 : cursor.getInt(cursor.getColumnIndex("sky_intensity"));
            //parallax

            p.layout = cursor.getInt(cursor.getColumnIndex("parallax_effect"));
            p.tempo = cursor.getInt(cursor.getColumnIndex("parallax_intensity"));
            p.loops = cursor.getInt(cursor.getColumnIndex("parallax_blur"));
            p.zoom = cursor.getFloat(cursor.getColumnIndex("camera_distance"));
            p.tag = cursor.getString(cursor.getColumnIndex("cloudId"));
            p.hidden = cursor.getInt(cursor.getColumnIndex("cloudSynchronized")) == 1;
            p.locked = cursor.getInt(cursor.getColumnIndex("segmentationProcessed")) == 1;
            p.createdDate = new Date(cursor.getLong(cursor.getColumnIndex("creation")));
            p.modifiedDate = new Date(cursor.getLong(cursor.getColumnIndex("last_update")));

            // Each child list is cleared before addAll, so the loaded rows replace whatever the
            // constructor put there.
            CopyOnWriteArrayList<Ponto> pontos = PointDao.findPoints(dbHelper, p.id);
            p.points.clear();
            p.points.addAll(pontos);

            // The filter is built by joining the numeric id into the string; overlays and texts
            // come back sorted by their ordem column.
            CopyOnWriteArrayList<OverlayProjeto> overlays = OverlayProjectDao.getInstance().queryProjects("id_projeto=" + p.id, "ordem");
            p.overlays.clear();
            p.overlays.addAll(overlays);

            CopyOnWriteArrayList<TextoProjeto> textos = TextProjectStore.getInstance().query("id_projeto=" + p.id, "ordem");
            p.texts.clear();
            p.texts.addAll(textos);

            // Motion effects are requested with no order.
            List<ProjectMotionEffect> motionEffects = ProjectMotionDao.getInstance().queryEffects("id_projeto=" + p.id, null);
            p.motionEffects.clear();
            p.motionEffects.addAll(motionEffects);
        }

        cursor.close();

        return p;
    }

    /**
     * Updates the row whose id is projeto.id and returns the number of rows changed, which is 0
     * when no such row exists; nothing is inserted. imageUri, cropRect and the mode from getMode()
     * are dereferenced, so they must be set.
     */
    public static synchronized int saveProject(DatabaseHelper dbHelper, Projeto projeto) {
        ContentValues values = new ContentValues();
        values.put("user_uid", projeto.title);
        values.put("descricao", projeto.name);
        values.put("uri", projeto.imageUri.toString());
        values.put("mascara", projeto.toPngBytes() );
        values.put("resolucao", projeto.size);
        values.put("tempo", projeto.duration);
        values.put("crop_left", projeto.cropRect.left);
        values.put("crop_top", projeto.cropRect.top);
        values.put("crop_right", projeto.cropRect.right);
        values.put("crop_bottom", projeto.cropRect.bottom);
        values.put("crop_type", projeto.getMode().value);

        //audio
        if (projeto.audio != null) {
            if (projeto.audio.location == Audio.AudioLocation.EXTERNO) {
                values.put("id_audio", projeto.audio.id);
                values.putNull("uri_audio");
            } else {
                values.putNull("id_audio");
                values.put("uri_audio", projeto.audio.uri.toString());
            }
            values.put("trim_audio_init", projeto.startOffset);
            values.put("trim_audio_fim", projeto.audioLength);
        }else{
            values.putNull("id_audio");
            values.putNull("uri_audio");
            values.putNull("trim_audio_init");
            values.putNull("trim_audio_fim");
        }

        //sky
        if (projeto.sky != null){
            values.put("id_sky", projeto.sky.id);
            values.put("sky_color", projeto.flags);
            values.put("sky_intensity",projeto.rotation);
        }else{
            values.putNull("id_sky");
            values.putNull("sky_color");
            values.putNull("sky_intensity");
        }

        //parallax
        values.put("parallax_effect", projeto.layout);
        values.put("parallax_intensity", projeto.tempo);
        values.put("parallax_blur", projeto.loops);
        values.put("camera_distance", projeto.zoom);
        values.put("cloudId", projeto.tag);
        // Every save marks the row unsynced. hidden is cleared in memory to match, because it is
        // read back from cloudSynchronized.
        values.put("cloudSynchronized", 0);
        values.put("segmentationProcessed", projeto.locked? 1 : 0);
        values.put("last_update", new Date().getTime());
        projeto.hidden = false;
        return dbHelper.getWritableDatabase().update("tb_projeto", values, "id = ?", new String[] {String.valueOf(projeto.id)});
    }

    /**
     * Renames a project, marks it unsynced and returns the count of rows changed.
     */
    public synchronized static int updateDescription(DatabaseHelper dbHelper, String descricao, long id){
        ContentValues values = new ContentValues();
        values.put("descricao", descricao);
        values.put("cloudSynchronized", 0);
        values.put("last_update", new Date().getTime());
        return dbHelper.getWritableDatabase().update("tb_projeto", values, "id = ?", new String[] {String.valueOf(id)});
    }

    //project deleting and assets store managing
    public synchronized static void deleteProject(DatabaseHelper db, Context context, long id){


        // Reloads the full project so its image, fonts, audio and id are known. An unknown id
        // returns before anything is deleted.
        Projeto projeto = ProjectDao.getProject(db, id);
        if (projeto == null) return;
        // The file deletions share one try block. If building any path throws, the remaining fonts
        // are skipped, but the rest of the deletion still runs.
        try{
            File file = new File(projeto.imageUri.getPath());
            file.delete();

            for(TextoProjeto txf : projeto.texts){
                file = new File(txf.fontUri.getPath());
                file.delete();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // An internal audio file is deleted only when its path contains the app's package name, so
        // audio outside the app's storage is left alone.
        if (projeto.audio != null && projeto.audio.location == Audio.AudioLocation.INTERNO) {
            //audio interno
            Uri uriAudio = projeto.audio.uri;
            if (uriAudio.getPath().contains(context.getPackageName())){
                File f = new File(uriAudio.getPath());
                f.delete();
            }
        }

        //region points
        synchronized (PointDao.class) {
            db.getWritableDatabase().delete("tb_ponto", "id_projeto = ?", new String[]{String.valueOf(id)});
            ProjectDao.touchProject(db,id);
        }
        //endregion

        OverlayMotionDao.getInstance().deleteByProjectId(id);

        //region overlays
        OverlayProjectDao overlayDao = OverlayProjectDao.getInstance();
        // Holding the DAO instance's monitor serializes this with that DAO's synchronized instance
        // methods. The same pattern is used for the text store below.
        synchronized (overlayDao) {
            overlayDao.dbHelper.getWritableDatabase().delete("tb_overlay_projeto", "id_projeto = ?", new String[]{String.valueOf(id)});
            ProjectDao.touchProject(overlayDao.dbHelper, id);
        }
        //endregion

        //region textos
        TextProjectStore textStore = TextProjectStore.getInstance();
        synchronized (textStore) {
            textStore.dbHelper.getWritableDatabase().delete("tb_texto_projeto", "id_projeto = ?", new String[]{String.valueOf(id)});
            ProjectDao.touchProject(textStore.dbHelper, id);
        }
        //endregion

        //region parallax
        new ParallaxManager(context, projeto).deleteLayers(context, false);
        //endregion

        //motion effect
        ProjectMotionDao.getInstance().deleteByProjectId(id);

        //segmentacoes
        SegmentationDao.getInstance().deleteByProject(id);

        // measure the project image, loading its bounds when no bitmap is held
        Bitmap previewBitmap = projeto.previewBitmap;
        if (previewBitmap == null) {
            projeto.loadImageBounds();
        } else {
            previewBitmap.getWidth();
        }
        if (previewBitmap == null) {
            projeto.loadImageBounds();
        } else {
            previewBitmap.getHeight();
        }

        //delete segmentation images
        File segmentationFolder = VideoFileUtils.getOrCreateDir(context, "projects/".concat(String.valueOf(projeto.id)).concat("/segmentation"));
        VideoFileUtils.deleteRecursively(segmentationFolder);

        // The project row is deleted last. Anything thrown outside the try above ends the method
        // first and leaves the row in place.
        db.getWritableDatabase().delete("tb_projeto", "id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Sets last_update to now and cloudSynchronized to 0, and returns the number of rows changed.
     * The result is 0 when the row is already gone.
     */
    public synchronized static int touchProject(DatabaseHelper dbHelper, long id){
        ContentValues values = new ContentValues();
        values.put("last_update", new Date().getTime());
        values.put("cloudSynchronized", 0);
        return dbHelper.getWritableDatabase().update("tb_projeto", values, "id = ?", new String[] {String.valueOf(id)});
    }

}
