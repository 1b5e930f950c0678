/*
 * Runs the splash screen. It plays one of four bundled intro videos, rotating across launches,
 * looping on a TextureView inside areaVideo, and it fades the two logo images in on every resume.
 * onCreate turns on Firestore persistence, picks and stores the next video index, builds the
 * player once the surface is ready, and asks RemoteConfigManager for config; the onConfigReady
 * callback then reads the keyParameters collection. Leaving the splash needs both animationPending
 * and videoPending to be false: onAnimationDone clears the first flag, and goToNextScreenIfReady
 * then fades the logos out and opens JavaActivity. goToLogin and onActivityResult handle the
 * alternative path through LoginActivity.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.AberturaStartTask;
import app.core.BaseActivity;
import app.core.KeyParametersFetchListener;
import app.core.UserDataLoadListener;
import app.billing.AuthManager;
import app.billing.RemoteConfigManager;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import com.google.firebase.firestore.FirebaseFirestoreSettings;

public class AberturaActivity extends BaseActivity implements MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnPreparedListener, RemoteConfigManager.ConfigCallback {

    /**
     * Created only in the surface callback, so it stays null until the TextureView has a surface.
     * goToLogin and the fade-out listener release it and set it back to null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Intro videos played in turn, one per launch. The next index into this array is kept in
     * shared preferences under idUltimaAbertura.
     */
    public int[] videoResIds = {
            R.raw.abertura1,
            R.raw.abertura2,
            R.raw.abertura3,
            R.raw.abertura4,
    };
    /**
     * Index used when the stored one points past the end of videoResIds.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Both flags start true, and goToNextScreenIfReady leaves the splash only after each has been
     * set to false.
     */
    public boolean animationPending = true;
    public boolean videoPending = true;

    /**
     * Built in onCreate rather than bound, then added to areaVideo so the video fills that layout.
     */
    public TextureView textureView;
    @BindView(R.id.videoAbertura)
    public RelativeLayout areaVideo;
    @BindView(R.id.logoAbertura)
    public ImageView logoAbertura;
    @BindView(R.id.logoName)
    public ImageView logoName;



    static {
        // Lets vector drawables referenced from resources load through AppCompat; this runs once,
        // when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Does nothing while either flag is still true, so each readiness event can call it and only
     * the last one acts.
     */
    public final void goToNextScreenIfReady() {
            if (!animationPending && !videoPending) {
                logoName.animate().alpha(0f).setDuration(1000).start();
                // Both logos fade out over 1000 ms, but only this animation carries the listener,
                // so navigation happens once, when logoAbertura's fade ends.
                logoAbertura.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        Intent intent = new Intent(AberturaActivity.this, JavaActivity.class);
                        startActivity(intent);
                        // the terms screen goes above the editor, to which it returns once accepted
                        if (AuthManager.needsUpdate(AberturaActivity.this)) {
                            AuthManager.instance.update(AberturaActivity.this);
                        }
                        try {
                            // Stop and reset apply only to a player that is still playing. Release
                            // runs for any non-null player, and clearing the field keeps later
                            // code from using the released player.
                            if(mediaPlayer != null) {
                                if(mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        } catch (Exception e2) {
                            // A failure while freeing the player is only logged, so the finish
                            // call below still runs.
                            Log.d("Activity", e2.toString());
                        }
                        // Removes the splash from the back stack under JavaActivity.
                        finish();
                    }
                }).start();
            }
    }

    /**
     * Synchronized on this activity, so concurrent callers set the flag and run the readiness
     * check one at a time.
     */
    public final synchronized void onAnimationDone() {
        animationPending = false;
        goToNextScreenIfReady();
    }

    /**
     * The user must sign in first: the login screen opens above the splash, which waits for its
     * result (onActivityResult).
     */
    public final void goToLogin() {
        // Request code 1 is the code onActivityResult tests for.
        startActivityForResult(new Intent(this, LoginActivity.class), 1);
        // The video isn't shown behind the login, so the player is freed right away.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The login's answer: a sign-in opens the editor; either way the splash closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 1 opens JavaActivity. A cancel or any other code
        // just closes the splash; for example, backing out of login ends the app's flow here with
        // no editor.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, JavaActivity.class));
        }
        finish();
    }

    /**
     * Reads the document user/<session user id> and hands the result to UserDataLoadListener.
     * The same user id is tagged under "uid" first.
     */
    public final void loadUserData() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        AuthManager.Session session = AuthManager.instance.session;
        // session must already be non-null and carry a user id, since it is dereferenced and its
        // id becomes the document path with no check.
        String userId = session.getUserId();
        // tag the signed-in user id under the "uid" key
        FirebaseCrashlytics.getInstance().setCustomKey("uid", userId);
        DocumentReference userRef = firestore.collection("user").document(userId);
        // The listener receives this activity and the same session, so it can act on the splash
        // once the read completes or fails.
        userRef.get().addOnCompleteListener(new UserDataLoadListener(this, session));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firestore settings have to be applied before the instance is used for anything else, so
        // this runs first in onCreate, ahead of fetchConfig and any user read.
        FirebaseFirestoreSettings.Builder settingsBuilder = new FirebaseFirestoreSettings.Builder();
        settingsBuilder.setPersistenceEnabled(true);
        FirebaseFirestoreSettings settings = settingsBuilder.build();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.setFirestoreSettings(settings);
        setContentView(R.layout.activity_abertura);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Binding must follow setContentView, because the bound ids come from activity_abertura.
        ButterKnife.bind(this);
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Worked example with four videos: a stored 3 plays abertura4 and stores (3 + 1) % 4 = 0.
        // A stored 9 is too large, so it falls back to 0, plays abertura1 and stores 1.
        int ultimaIntro = sharedPref.getInt("idUltimaAbertura", 0);
        if(ultimaIntro > videoResIds.length - 1){
            ultimaIntro = DEFAULT_INDEX;
        }
        final int videoResId = videoResIds[ultimaIntro];
        int proximaIntro = ((ultimaIntro + 1) % videoResIds.length);
        // commit() writes synchronously, so the next index is saved before the video starts.
        sharedPref.edit().putInt("idUltimaAbertura", proximaIntro).commit();
        textureView = new TextureView(this);
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The player can get a surface only once the TextureView has one, so all player setup
        // waits for this callback, which follows the addView below.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Surface surfaceT = new Surface(surface);
                try {
                    mediaPlayer = MediaPlayer.create(AberturaActivity.this, videoResId);
                    mediaPlayer.setOnVideoSizeChangedListener(AberturaActivity.this);
                    mediaPlayer.setOnPreparedListener(AberturaActivity.this);
                    mediaPlayer.setSurface(surfaceT);
                    // Fills the whole view with the video and crops the edges that don't match the
                    // view's aspect ratio.
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    // set looping
                    mediaPlayer.setLooping(true);
                    // Restarts playback whenever a run completes.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Releases the player when playback reports an error.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            return false;
                        }
                    });
                    // create() hands back a player that is already prepared, so the prepared
                    // callback never comes: playback starts here.
                    onPrepared(mediaPlayer);
                } catch (Exception e) {
                    // If player setup throws, the same start task is still posted after 4000 ms,
                    // so it is scheduled with or without video.
                    e.printStackTrace();
                    new Handler().postDelayed(new AberturaStartTask(AberturaActivity.this), 4000);
                }
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
        });
        // Attaching the view to the layout is what later triggers onSurfaceTextureAvailable.
        areaVideo.addView(textureView);
        // Answers through onConfigReady, since this activity is the ConfigCallback.
        RemoteConfigManager.fetchConfig(this);
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    /**
     * Called directly from the surface callback. It starts the loop and posts AberturaStartTask to
     * run 4000 ms later on this thread's looper.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        new Handler().postDelayed(new AberturaStartTask(this), 4000);
    }
    /**
     * Each resume resets both logos to transparent and fades them to full opacity over 1000 ms, so
     * coming back to the splash replays the fade-in.
     */
    @Override
    public void onResume() {
        super.onResume();
        AlphaAnimation alphaAnimationLeft = new AlphaAnimation(0f, 1.0f);
        alphaAnimationLeft.setDuration(1000);
        alphaAnimationLeft.setRepeatMode(0);
        alphaAnimationLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logoAbertura.setAlpha(0f);
        logoAbertura.animate().alpha(1f).setDuration(1000).start();
        logoName.setAlpha(0f);
        logoName.animate().alpha(1f).setDuration(1000).start();
    }

    /**
     * keyParams isn't read here. The whole keyParameters collection is fetched, and its result
     * goes to KeyParametersFetchListener together with this activity.
     */
    @Override
    public void onConfigReady(RemoteConfigManager.RemoteConfigHolder keyParams) {
        FirebaseFirestore.getInstance()
                .collection("keyParameters")
                .get()
                .addOnCompleteListener(new KeyParametersFetchListener(this));
    }
}
