/*
 * Maps Audio beans to and from tb_audio rows through a lazily built singleton that borrows the
 * shared DatabaseHelper. Lookups go through findOne and readAudio, and writes go through toValues.
 */
package app.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talranix.eltara.core.beans.Audio;

import app.model2.PlanTier;

/**
 * DAO for the downloaded (external) audios in tb_audio; a project refers to one by id_audio.
 */
public class AudioRepository {

    public static AudioRepository instance;
    public DatabaseHelper dbHelper;

    public static AudioRepository getInstance() {
        if (instance == null)
            instance = new AudioRepository();
        return instance;
    }

    public AudioRepository() {
        // The helper is fetched only once, so the first getInstance call must come after
        // DatabaseHelper.init, or dbHelper stays null for the life of the process.
        this.dbHelper = DatabaseHelper.getInstance();
    }

    /**
     * Returns null when no audio has this id.
     */
    public synchronized Audio findById(long id) {
        return findOne("id_audio = ?", String.valueOf(id));
    }

    /**
     * Returns null when no audio has this code.
     */
    public synchronized Audio findByCode(String code) {
        return findOne("codigo = ?", code);
    }

    private Audio findOne(String where, String arg) {
        Audio audio = null;
        // Passing null for the columns selects all of them. Only the first matching row is read,
        // so a duplicated code returns whichever row SQLite yields first.
        Cursor cursor = dbHelper.getReadableDatabase().query("tb_audio", null, where, new String[]{arg}, null, null, null);
        if (cursor.moveToFirst()) {
            audio = readAudio(cursor);
        }
        // The cursor is closed on both the found and the not-found paths before returning.
        cursor.close();
        return audio;
    }

    public Audio readAudio(Cursor cursor) {
        // URI strings stored as null stay null instead of being parsed.
        String preview = cursor.getString(cursor.getColumnIndex("uriPreview"));
        String main = cursor.getString(cursor.getColumnIndex("uriAudio"));
        return Audio.createExternal(
                cursor.getLong(cursor.getColumnIndex("id_audio")),
                cursor.getString(cursor.getColumnIndex("codigo")),
                preview == null ? null : Uri.parse(preview),
                main == null ? null : Uri.parse(main),
                cursor.getString(cursor.getColumnIndex("nome")),
                cursor.getString(cursor.getColumnIndex("autor")),
                cursor.getInt(cursor.getColumnIndex("duracao")),
                cursor.getInt(cursor.getColumnIndex("versao")),
                PlanTier.fromLevel(cursor.getInt(cursor.getColumnIndex("plano"))));
    }

    private ContentValues toValues(Audio audio) {
        // id_audio is never put, so an insert lets AUTOINCREMENT pick it and an update leaves the
        // key alone.
        ContentValues values = new ContentValues();
        values.put("codigo", audio.title);
        values.put("nome", audio.fileName);
        values.put("autor", audio.artist);
        values.put("uriPreview", audio.previewUri == null ? null : audio.previewUri.toString());
        values.put("uriAudio", audio.uri == null ? null : audio.uri.toString());
        values.put("duracao", audio.durationMillis);
        // A null licenseTier is saved as PlanTier.FREE's level, so this class never leaves the
        // plano column null.
        values.put("plano", audio.licenseTier == null ? PlanTier.FREE.level : audio.licenseTier.level);
        values.put("versao", audio.flags);
        return values;
    }

    /**
     * The new row id is written back into the audio; it is -1 when the insert fails.
     */
    public synchronized void insert(Audio audio) {
        audio.id = dbHelper.getWritableDatabase().insert("tb_audio", null, toValues(audio));
    }

    /**
     * Returns the number of rows changed, 0 when audio.id is not stored.
     */
    public synchronized int update(Audio audio) {
        // Every mapped column is overwritten from the bean, not only the changed ones; the id only
        // selects the row.
        return dbHelper.getWritableDatabase().update("tb_audio", toValues(audio), "id_audio = ?", new String[]{String.valueOf(audio.id)});
    }
}
