/*
 * Reads and writes app settings in one private SharedPreferences file named by
 * R.string.preference_file_key. Each accessor looks the file up again and falls back to a fixed
 * default when the key is absent. Enum settings are stored by constant name and parsed back with
 * valueOf. The shared Gson instance serialises the user DTO, with a DateTypeAdapter handling Date
 * fields.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.media.DateTypeAdapter;
import app.model.LoginStep;

import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class Prefs {
	/**
	 * Built once in the static block with DateTypeAdapter registered for java.util.Date, so Date
	 * fields of the DTO go through that adapter.
	 */
	public static Gson gson;
	static {
		GsonBuilder lcBuilder = new GsonBuilder();
		gson         = lcBuilder.registerTypeAdapter( Date.class, new DateTypeAdapter() ).create();
	}

	/**
	 * @return -1 if there's no last project.
	 */
	public static long getLastProjectId( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// Returns -1 when idUltimoProjeto has never been written.
		long idUltimoProjeto = sharedPref.getLong( "idUltimoProjeto", -1 );
		return idUltimoProjeto;
	}

	public static long getLastOverlayId( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// Defaults to 0 when no overlay id has been stored.
		long idLastOverlay = sharedPref.getLong( "lastOverlayId", 0 );
		return idLastOverlay;
	}

	public static LoginStep getLoginControl( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// A missing key gives LOGIN_OK. A stored string that is not a LoginStep name makes valueOf
		// throw IllegalArgumentException.
		return LoginStep.valueOf( sharedPref.getString( "loginControlEnum", LoginStep.LOGIN_OK.name() ) );
	}

	public static int getGeneratedProjectsCount( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// SaveProjectTask increments this key after each saved project, so 0 means none has been
		// generated yet.
		return sharedPref.getInt( "qtdProjetosGerados", 0 );
	}

	public static int getGeneratedTextsCount( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		return sharedPref.getInt( "qtdTextosGerados", 0 );
	}

	public static AiTestResult getAiTestResult( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// Returns NOT_TESTED until a result is stored. As with the login step, an unknown stored
		// name throws.
		return AiTestResult.valueOf( sharedPref.getString( "testAI", AiTestResult.NOT_TESTED.name() ) );
	}

	public static boolean isMagnifyShown( @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE);
		// Returns true unless showMagnify has been stored as false.
		return sharedPref.getBoolean( "showMagnify", true );
	}

	public static void setLastOverlayId( @NonNull Context context, long value ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE );
		// apply writes to disk asynchronously, while the two setters below use commit and block
		// until the write finishes.
		sharedPref.edit().putLong( "lastOverlayId", value ).apply();
	}

	public static void setLoginControl( LoginStep login, @NonNull Context context ) {
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE );
		sharedPref.edit().putString( "loginControlEnum", login.name() ).commit();
	}

	public static void saveUserDto( UserFirestoreDTO dto, @NonNull Context context ) {
		// The DTO is stored as one JSON string under userDTO, replacing any earlier value.
		String json = gson.toJson( dto );
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getString( R.string.preference_file_key ), Context.MODE_PRIVATE );
		sharedPref.edit().putString( "userDTO", json ).commit();
	}

	/**
	 * Constants are persisted by name, so renaming one makes earlier stored values fail in
	 * getAiTestResult.
	 */
	public enum AiTestResult {
		/**
		 * Indicates test wasn't performed yet.
		 */
		NOT_TESTED( -1 ),
		/**
		 * Indicates that test failed.
		 */
		FAILED( 0 ),
		/**
		 * Indicates that test passed.
		 */
		PASS( 1 );

		/**
		 * The int argument is not stored in a field, so only the constant name matters.
		 */
		AiTestResult( int value ) {

		}
	}
}
