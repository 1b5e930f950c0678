/*
 * Holds display colors and alphas read lazily from the app's private SharedPreferences file,
 * caching each in a static field, and loads a stored ShaderDTO from JSON with a Gson that handles
 * Date fields through DateTypeAdapter.
 */
package app.media;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.Nullable;

import br.com.eltara.free.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talranix.eltara.core.models.ShaderDTO;

import java.util.Date;

public class DisplayPrefs {
    /**
     * Null until the matching getter first runs; afterwards the cached value is returned, so later
     * preference writes are not seen unless the field is reset.
     */
    public static Integer dotMotionColor;
    public static Integer arrowMotionColor;
    public static Integer selectionAlpha;
    public static Integer stabilizeColor;
    public static Integer maskColor;
    public static Integer maskAlpha;


    public static Gson gson;

    static {
        // Registered so Date fields in the stored JSON use the GMT string format.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gson = builder.create();
    }

    public DisplayPrefs() {
    }

    /**
     * Each getter returns the cached value, or reads its key with a default, stores it and returns
     * it; here the default is yellow.
     */
    public static int getArrowMotionColor(Context context) {
        return arrowMotionColor != null ? arrowMotionColor : (arrowMotionColor =  context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("arrowMotionColor", Color.YELLOW));
    }

    public static int getDotMotionColor(Context context) {
        return dotMotionColor != null ? dotMotionColor : (dotMotionColor = context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("dotMotionColor", Color.BLUE));
    }

    public static int getStabilizeColor(Context context) {
        return stabilizeColor != null ? stabilizeColor : (stabilizeColor = context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("stabilizeColor", Color.RED));
    }

    public static int getMaskAlpha(Context context) {
        return maskAlpha != null ? maskAlpha : (maskAlpha = context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("maskAlpha", 150));
    }

    public static int getMaskColor(Context context) {
        return maskColor != null ? maskColor : (maskColor = context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("maskColor", Color.RED));
    }

    public static int getSelectionAlpha(Context context) {
        return selectionAlpha != null ? selectionAlpha : (selectionAlpha = context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt("selectionAlpha", Color.WHITE));
    }

    /**
     * Read on every call rather than cached; a missing or blank entry gives null, otherwise Gson
     * maps the JSON onto ShaderDTO.
     */
    @Nullable
    public static ShaderDTO getShader(Context context) {
        String json = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("renShePar", null);
        if(json == null || json.trim().isEmpty()) return null;
        return gson.fromJson(json, ShaderDTO.class);
    }
}
