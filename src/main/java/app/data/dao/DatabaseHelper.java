/*
 * Owns the schema of the app's local SQLite file through a process-wide singleton made by init,
 * whose onCreate builds every table the first time the file is opened. The point, motion,
 * segmentation, text and overlay-link tables refer back to tb_projeto through plain id_projeto
 * columns, while tb_overlay, tb_sky and tb_audio hold assets that a project refers to by id.
 */
package app.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. init(Context) opens it once for the process; the DAOs and
 * screens then share it through getInstance().
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing the name opens a different file and leaves the existing data behind.
     */
    public static final String DATABASE_NAME = "eltara.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this one is higher.
     */
    public static final int DATABASE_VERSION = 1;

    public static DatabaseHelper instance;

    public static synchronized void init(Context context) {
        // Synchronized so that concurrent first calls build only one helper; later calls are
        // ignored whatever context they pass. The application context is kept so the helper never
        // holds on to an Activity.
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * Null until init has run.
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    public DatabaseHelper(Context context) {
        // Nothing is opened here; the file is created or opened on the first getReadableDatabase
        // or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when the file does not exist yet, inside its own
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // epoch ms in creation and last_update; mascara holds the PNG bytes of the mask
        db.execSQL("CREATE TABLE tb_projeto(id INTEGER PRIMARY KEY AUTOINCREMENT, user_uid TEXT, descricao TEXT,"
                + " mascara BLOB, uri TEXT NOT NULL, resolucao INTEGER, tempo INTEGER,"
                + " crop_left INTEGER DEFAULT 0, crop_top INTEGER DEFAULT 0, crop_right INTEGER DEFAULT 0,"
                + " crop_bottom INTEGER DEFAULT 0, crop_type INTEGER DEFAULT 0,"
                + " uri_audio TEXT, id_audio INTEGER, trim_audio_init INTEGER, trim_audio_fim INTEGER,"
                + " id_sky INTEGER, sky_color INTEGER, sky_intensity INTEGER,"
                + " parallax_effect INTEGER DEFAULT 0, parallax_intensity INTEGER DEFAULT 0,"
                + " parallax_blur INTEGER DEFAULT 0, camera_distance REAL DEFAULT 0,"
                + " cloudId TEXT, cloudSynchronized INTEGER DEFAULT 0, segmentationProcessed INTEGER DEFAULT 0,"
                + " creation INTEGER, last_update INTEGER)");
        // Every tb_overlay row needs a uriCapa; external and favorito default to 0.
        db.execSQL("CREATE TABLE tb_overlay(id_overlay INTEGER PRIMARY KEY AUTOINCREMENT, tipo_overlay INTEGER,"
                + " codigo TEXT, titulo TEXT, chromaKey TEXT, semelhanca_chromaKey REAL, mistura_chromaKey REAL,"
                + " max_alpha REAL, uriCapa TEXT NOT NULL, uriPreview TEXT, uriOverlay TEXT, width REAL, height REAL,"
                + " tempo INTEGER, fps INTEGER, plano INTEGER, versao INTEGER,"
                + " external INTEGER DEFAULT 0, favorito INTEGER DEFAULT 0)");
        // Links a project to an overlay along with its placement, edit paths and draw order.
        // Neither id is a declared foreign key, so deleting a project or an overlay leaves these
        // rows in place unless they are removed separately.
        db.execSQL("CREATE TABLE tb_overlay_projeto(id_overlay_projeto INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id_projeto INTEGER, id_overlay INTEGER, x REAL, y REAL, rotacao REAL, newWidth REAL,"
                + " newHeight REAL, alpha REAL, editPath TEXT, maskPath TEXT, speed REAL, color INTEGER,"
                + " colorIntensity REAL, hFlip INTEGER, vFlip INTEGER, ordem INTEGER)");
        // Motion effects attach to a placed overlay by id_overlay_projeto, while tb_proj_motion
        // below holds the project-wide effects keyed by id_projeto.
        db.execSQL("CREATE TABLE tb_overlay_proj_motion(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id_overlay_projeto INTEGER, motion_type TEXT, intensity INTEGER, speed INTEGER)");
        db.execSQL("CREATE TABLE tb_proj_motion(id INTEGER PRIMARY KEY AUTOINCREMENT, id_projeto INTEGER,"
                + " motion_type TEXT, intensity INTEGER, speed INTEGER)");
        db.execSQL("CREATE TABLE tb_sky(id_sky INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, titulo TEXT,"
                + " uriCapa TEXT NOT NULL, uriPreview TEXT, uriSky TEXT, width REAL, height REAL, tempo INTEGER,"
                + " fps INTEGER, plano INTEGER, versao INTEGER)");
        db.execSQL("CREATE TABLE tb_segmentacao_projeto(id_segmentacao_projeto INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id_projeto INTEGER, tipo TEXT, rectLeft REAL, rectTop REAL, rectRight REAL, rectBottom REAL,"
                + " uriImagem TEXT NOT NULL)");
        db.execSQL("CREATE TABLE tb_texto_projeto(id_texto_projeto INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " id_projeto INTEGER, x REAL, y REAL, rotacao REAL, newWidth REAL, newHeight REAL, alpha REAL,"
                + " texto TEXT, tamanhoTexto INTEGER, fonte TEXT, corTexto TEXT, corFundo TEXT,"
                + " uriImagem TEXT NOT NULL, ordem INTEGER)");
        db.execSQL("CREATE TABLE tb_ponto(id INTEGER PRIMARY KEY AUTOINCREMENT, id_projeto INTEGER,"
                + " x REAL, y REAL, x_end REAL, y_end REAL, fixed INTEGER DEFAULT 0)");
        // These columns match the ones AudioRepository reads and writes, so renaming one means
        // changing both.
        db.execSQL("CREATE TABLE tb_audio(id_audio INTEGER PRIMARY KEY AUTOINCREMENT, codigo TEXT, nome TEXT,"
                + " autor TEXT, uriPreview TEXT, uriAudio TEXT, duracao INTEGER, plano INTEGER, versao INTEGER)");
    }

    /**
     * An existing file keeps its old schema, because onCreate never runs again; schema changes
     * reach such a file only through this method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
