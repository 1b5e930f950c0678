/*
 * Saves a project image and builds the project record around it. In the background the bitmap is
 * written as a PNG to the external cache under fileName and albumName, and the resulting Uri goes
 * to onPostExecute on the UI thread. There the listener, which must be a ProjectCreator, supplies
 * the data for a tb_projeto row. The insert sets the project id, which the backup file name, the
 * segmentation folder and the segmentation query all use, so it has to come first. Parallax
 * layers, the backup copy, segmentation, analytics and the generated-projects counter follow,
 * ending with onProjectCreated.
 */
package app.project.save;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.core.ProjectCreator;
import app.core.ShowErrorRunnable;
import app.billing.AnalyticsTracker;
import app.billing.AuthManager;
import app.data.dao.ProjectDao;
import app.data.dao.SegmentationDao;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;
import app.ui2.AppUtils;
import app.ui2.Prefs;
import parallax.depth.decoder.DepthMapDecoder;
import parallax.depth.decoder.DepthMapStreamReader;
import parallax.view.ParallaxManager;

import br.com.eltara.JavaActivity;
import br.com.eltara.free.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;
import com.talranix.eltara.core.beans.Sky;


import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaveProjectTask extends AsyncTask<Void, Integer, Uri> {
	/**
	 * Held weakly so a pending task does not keep the Context alive. get() returns null once the
	 * Context has been collected, and that value is passed straight to BitmapUtils.
	 */
	public WeakReference<Context> contextRef;
	public Bitmap bitmap;
	/**
	 * May be extended with a random suffix in doInBackground, so after that step it holds the name
	 * actually passed to saveToCachePng.
	 */
	public String fileName;
	public String albumName;
	/**
	 * Declared as SaveListener but cast to ProjectCreator in both doInBackground and
	 * onPostExecute, so any other implementation fails with ClassCastException.
	 */
	public SaveListener listener;

	public SaveProjectTask( Context context, Bitmap bitmap, String fileName, String albumName, SaveListener listener ) {
		this.contextRef = new WeakReference<> ( context );
		this.bitmap = bitmap;
		this.fileName = fileName;
		this.albumName = albumName;
		this.listener = listener;
	}

	@Override
	public Uri doInBackground( Void... voids ) {
		try {
			// If a file already exists at the target cache path, AppUtils.randomString(4) is
			// appended to the name so the save aims at a different path.
			File cacheFile = BitmapUtils.getExternalCacheFile( contextRef.get(), fileName, albumName );
			if ( cacheFile.exists() ) {
				fileName = fileName.concat( AppUtils.randomString( 4 ) );
			}
			return BitmapUtils.saveToCachePng( contextRef.get(), bitmap, fileName, albumName );
		} catch ( Exception e ) {
			// On any failure the exception goes to Crashlytics, the error runnable is posted to
			// the UI thread, and the task is cancelled. A cancelled AsyncTask calls onCancelled
			// instead of onPostExecute, so no project row is created.
			ProjectCreator creator = ( ProjectCreator ) listener;
			FirebaseCrashlytics.getInstance().recordException( e );
			creator.activity.runOnUiThread( new ShowErrorRunnable( creator ) );
			cancel( true );
		}
		return null;
	}

	@Override
	public void onProgressUpdate( Integer... values ) {
	}

	@Override
	public void onPostExecute( Uri imageUri ) {
		// Runs on the UI thread with the cache Uri from doInBackground. The creator supplies the
		// description, bitmap, resolution, database helper and folders used below.
		ProjectCreator creator = ( ProjectCreator ) listener;
		String uid = AuthManager.instance.session.getUserId();
		// The bitmap is copied as a mutable ARGB_8888 bitmap, so the project holds pixels separate
		// from creator.bitmap, which is used again for segmentation.
		Projeto projeto = new Projeto( uid, creator.description, creator.bitmap.copy( Bitmap.Config.ARGB_8888, true ), imageUri );
		projeto.setSize( creator.resolution );
		SQLiteOpenHelper dbHelper = creator.activity.dbHelper;
		// Locking on ProjectDao.class serialises this insert with any other code that synchronises
		// on the same class object.
		synchronized ( ProjectDao.class ) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put( "user_uid", projeto.title );
			values.put( "descricao", projeto.name );
			values.put( "uri", projeto.imageUri.toString() );
			values.put( "mascara", projeto.toPngBytes() );
			values.put( "resolucao", Integer.valueOf( projeto.size ) );
			values.put( "tempo", Integer.valueOf( projeto.duration ) );
			Rect crop = projeto.cropRect;
			// Crop columns are written only when a crop rectangle exists; otherwise they are left
			// out of the insert.
			if ( crop != null ) {
				values.put( "crop_left", Integer.valueOf( crop.left ) );
				values.put( "crop_top", Integer.valueOf( projeto.cropRect.top ) );
				values.put( "crop_right", Integer.valueOf( projeto.cropRect.right ) );
				values.put( "crop_bottom", Integer.valueOf( projeto.cropRect.bottom ) );
				values.put( "crop_type", Integer.valueOf( projeto.getMode().value ) );
			}
			Audio audio = projeto.audio;
			if ( audio != null ) {
				// Only one audio reference is kept. EXTERNO audio stores its id and clears
				// uri_audio; any other location stores its Uri and clears id_audio.
				if ( audio.location == Audio.AudioLocation.EXTERNO ) {
					values.put( "id_audio", Long.valueOf( audio.id ) );
					values.putNull( "uri_audio" );
				} else {
					values.putNull( "id_audio" );
					values.put( "uri_audio", projeto.audio.uri.toString() );
				}
				values.put( "trim_audio_init", Integer.valueOf( projeto.startOffset ) );
				values.put( "trim_audio_fim", Integer.valueOf( projeto.audioLength ) );
			}
			Sky sky = projeto.sky;
			// Without a sky, the three sky columns are set to NULL explicitly.
			if ( sky != null ) {
				values.put( "id_sky", Long.valueOf( sky.id ) );
				values.put( "sky_color", Integer.valueOf( projeto.flags ) );
				values.put( "sky_intensity", Integer.valueOf( projeto.rotation ) );
			} else {
				values.putNull( "id_sky" );
				values.putNull( "sky_color" );
				values.putNull( "sky_intensity" );
			}
			values.put( "parallax_effect", Integer.valueOf( projeto.layout ) );
			values.put( "parallax_intensity", Integer.valueOf( projeto.tempo ) );
			values.put( "parallax_blur", Integer.valueOf( projeto.loops ) );
			values.put( "camera_distance", Float.valueOf( projeto.zoom ) );
			values.put( "cloudId", projeto.tag );
			// New rows start unsynchronised (0), with creation equal to last_update because both
			// come from the same millisecond timestamp.
			values.put( "cloudSynchronized", Integer.valueOf( 0 ) );
			values.put( "segmentationProcessed", Integer.valueOf( projeto.locked ? 1 : 0 ) );
			long time = new Date().getTime();
			values.put( "creation", Long.valueOf( time ) );
			values.put( "last_update", Long.valueOf( time ) );
			// insert returns the new row id, or -1 if it failed. That value becomes projeto.id and
			// is used in the file names and queries below.
			projeto.id = db.insert( "tb_projeto", null, values );
		}
		try {
			JavaActivity activity = creator.activity;
			Uri depthUri = creator.depthMapUri;
			int resolution = creator.resolution;
			Bitmap depthBitmap;
			// Any failure opening or decoding the depth map, or a decoder without depth data,
			// leaves depthBitmap null instead of aborting the save.
			try {
				InputStream stream = activity.getContentResolver().openInputStream( depthUri );
				DepthMapDecoder decoder = DepthMapDecoder.decode( new DepthMapStreamReader( stream, activity.depthReaderConfig ) );
				stream.close();
				if ( decoder != null && decoder.depthData != null ) {
					depthBitmap = decoder.toBitmap( resolution );
				} else {
					depthBitmap = null;
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
				depthBitmap = null;
			}
			ParallaxManager parallax = new ParallaxManager( creator.activity.getApplicationContext(), projeto );
			// A decoded depth map is inverted and saved as AI layers with 0.0F. Without one,
			// layers are generated only when the stored AI test result is PASS; NOT_TESTED or
			// FAILED leaves the project without parallax layers.
			if ( depthBitmap != null ) {
				Log.i( "Zoe", "Parallax Depth Map Loaded" );
				Bitmap prepared = BitmapUtils.invert( depthBitmap );
				parallax.saveAiLayers( creator.activity, prepared, 0.0F );
			} else if ( Prefs.getAiTestResult( creator.activity ) == Prefs.AiTestResult.PASS ) {
				parallax.generateImage( creator.activity, 1.0F );
			}
		} catch ( Exception ex ) {
			// Parallax errors are only printed, so the save continues to the backup step.
			ex.printStackTrace();
		}
		// Keep a backup copy of the saved image in the project folder
		File projectDir = VideoFileUtils.getOrCreateDir( creator.activity, creator.projectFolder );
		// A failed backup copy reports the error and returns early, skipping segmentation,
		// analytics, the counter update and onProjectCreated.
		try {
			VideoFileUtils.copyFile( new File( imageUri.getPath() ), new File( projectDir, projeto.id + "_backup.png" ) );
		} catch ( Exception ex ) {
			FirebaseCrashlytics.getInstance().recordException( ex );
			creator.activity.runOnUiThread( new ShowErrorRunnable( creator ) );
			return;
		}
		// Segmentation runs on creator.bitmap at its full size. The sky check below only looks for
		// a file named SKY.png in projects/<id>/segmentation.
		SegmentationRenderer renderer = new SegmentationRenderer( creator.activity, projeto, creator.bitmap.getWidth(), creator.bitmap.getHeight() );
		renderer.runSegmentation( creator.bitmap );
		AnalyticsTracker tracker = AnalyticsTracker.getInstance( creator.activity );
		SegmentLabel skyLabel = SegmentLabel.SKY;
		File segmentationDir = VideoFileUtils.getOrCreateDir( renderer.context, "projects/".concat( String.valueOf( renderer.project.id ) ).concat( "/segmentation" ) );
		if ( new File( segmentationDir, skyLabel.name() + ".png" ).exists() ) {
			Bundle bundle = new Bundle();
			tracker.firebaseAnalytics.logEvent( "SKY_DETECTED", bundle );
		}
		SegmentationDao segmentationDao = SegmentationDao.getInstance();
		long projectId = projeto.id;
		CopyOnWriteArrayList<SegmentacaoProjeto> segmentations;
		synchronized ( segmentationDao ) {
			// Every segmentation row stored for this project id yields one SEGMENTATION_DETECTED
			// event carrying the row's label as TYPE.
			segmentations = segmentationDao.listSegmentations( "id_projeto = " + projectId, null );
		}
		for ( SegmentacaoProjeto segmentation : segmentations ) {
			String type = segmentation.label;
			Bundle bundle = new Bundle();
			bundle.putString( "TYPE", type );
			tracker.firebaseAnalytics.logEvent( "SEGMENTATION_DETECTED", bundle );
		}
		Context context = creator.activity;
		// The generated-projects counter is incremented with commit, so the later read sees the
		// new value. For example, a stored 0 becomes 1, and FIRST_PROJECT fires for that save.
		context.getSharedPreferences( context.getString( R.string.preference_file_key ), 0 ).edit()
				.putInt( "qtdProjetosGerados", Prefs.getGeneratedProjectsCount( context ) + 1 ).commit();
		// QTD_PROJETOS and the qtd_projetos user property use creator.projectCount, not the
		// counter just incremented.
		long projectCount = creator.projectCount;
		Bundle bundle = new Bundle();
		bundle.putString( "QTD_PROJETOS", String.valueOf( projectCount ) );
		tracker.firebaseAnalytics.logEvent( "QTD_PROJETOS", bundle );
		long userPropertyCount = creator.projectCount;
		FirebaseAnalytics analytics = tracker.firebaseAnalytics;
		String countValue = String.valueOf( userPropertyCount );
		analytics.setUserProperty( "qtd_projetos", countValue );
		if ( Prefs.getGeneratedProjectsCount( creator.activity ) == 1 ) {
			tracker.firebaseAnalytics.logEvent( "FIRST_PROJECT", null );
			FirebaseCrashlytics.getInstance().log( "FirstProject" );
		}
		// Reached only when the backup copy succeeded.
		creator.activity.onProjectCreated( projeto );
	}

	/**
	 * Declares no methods and only types the listener, which the code above requires to be a
	 * ProjectCreator.
	 */
	public interface SaveListener {
	}
}
