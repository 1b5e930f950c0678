/*
 * Lets the user pick a parallax motion mode, an intensity and a blur for a project, previews them
 * on a DepthImageView moved by a repeating CountDownTimer, and saves the choice into the project.
 * onCreate loads the project and a scaled bitmap, restores or derives the three settings, and may
 * open ParallaxMapActivity at once. Each onResume runs loadContent, which downloads the model if
 * needed, fetches the shader from Firestore and calls showShaderPreview, which creates the GL view
 * once and starts the animation. On the free plan, confirming saves only after a rewarded ad pays
 * out or fails to load.
 */
package br.com.eltara;

import com.google.firebase.firestore.DocumentSnapshot;
import app.ui2.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.BaseActivity;
import app.core.ParallaxLoadListener;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.project.save.SafeAsyncTask;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.DisplayPrefs;
import app.media.VideoFileUtils;
import parallax.layout.ProjectMode;
import parallax.view.ParallaxManager;
import shape.render.DepthImageView;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.models.ShaderDTO;


import java.io.File;

public class ParallaxEffectActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Keys for the saved instance state; onSaveInstanceState writes all three and onCreate reads
     * them back when a bundle exists.
     */
    private static final String CURRENT_EFFECT = "CURRENT_EFFECT";
    private static final String CURRENT_INTENSITY = "CURRENT_INTENSITY";
    private static final String CURRENT_BLUR = "CURRENT_BLUR";


    @BindView(R.id.seekIntensityParallax)
    public SeekBar seekIntensityParallax;
    @BindView(R.id.glParallaxRegion)
    public RelativeLayout glParallaxRegion;

    @BindView(R.id.btEffectNone)
    public RelativeLayout btEffectNone;
    @BindView(R.id.btEffectCircular)
    public RelativeLayout btEffectCircular;

    @BindView(R.id.btEffectVertLinear)
    public RelativeLayout btEffectVertLinear;
    @BindView(R.id.btEffectVertEllipse)
    public RelativeLayout btEffectVertEllipse;

    @BindView(R.id.btEffectHorizLinear)
    public RelativeLayout btEffectHorizLinear;
    @BindView(R.id.btEffectHorizEllipse)
    public RelativeLayout btEffectHorizEllipse;

    @BindView(R.id.btMapTool)
    public ImageView btMapTool;
    @BindView(R.id.txtAIBtn)
    public TextView txtAIBtn;
    @BindView(R.id.btMapAI)
    public ImageButton btMapAI;
    @BindView(R.id.group_edit_map)
    public ConstraintLayout group_edit_map;
    @BindView(R.id.group_AI)
    public ViewGroup group_AI;

    public Projeto project;
    /**
     * Created lazily by showShaderPreview; resetEffect and startParallaxAnimation dereference it,
     * so they need the preview to have been shown first.
     */
    public DepthImageView parallaxGLView;
    /**
     * At most one timer is kept: every start cancels the previous one, and onPause and onDestroy
     * cancel it.
     */
    public CountDownTimer animationTimer;

    public DatabaseHelper projectRepository;
    /**
     * Only created on the free plan for non-standard users; every use re-checks that condition or
     * tests for null.
     */
    public NativeAdManager rewardedAdManager;
    public SafeAsyncTask preferenceStore;

    public ParallaxManager parallaxMapManager;

    public ShaderDTO shaderDto;

    /**
     * Set when confirm is pressed before an ad is available; the ad callbacks then show the ad
     * once it loads, or save at once if loading fails.
     */
    public boolean pendingConfirm = false;
    /**
     * Set only when the rewarded ad fails to load, which lifts the ad gate in onClickConfirm.
     */
    public boolean rewardEarned = false;

    // Params
    public ProjectMode currentEffect = ProjectMode.HorizontalLinear;
    /**
     * Replaced by project.duration in onCreate; it is the length of one animation cycle and of the
     * timer.
     */
    public int durationMs = 4000;
    public float intensity = 0.5f;   // Param for transformation
    public float blurAmount = 1f;    // Param for blur
    /**
     * Guards currentEffect and intensity between resetEffect and the timer ticks, so a tick never
     * sees a half-finished reset.
     */
    public Object lock = new Object();

    /** Deleta o layer AI (se o efeito for None), salva o projeto e devolve RESULT_OK. */
    public final void applyAndFinish() {
        // Se o efeito e None e o modelo AI existe -> remove o layer AI
        if (currentEffect == ProjectMode.None
                && parallaxMapManager.hasAiModel(ParallaxEffectActivity.this, false)) {
            // The AI layer file is removed before saving, so a project saved with mode None keeps
            // no AI depth layer.
            parallaxMapManager.layerFile(ParallaxEffectActivity.this, ParallaxManager.Layer.AI, false).delete();
        }

        // Settings are stored as percentages and truncated by the cast: intensity 0.567 becomes
        // tempo 56, blur 1.0 becomes loops 100.
        project.layout = currentEffect.code;
        project.tempo = (int) (intensity * 100f); // Value of Init Depth from 0 ~ 100%
        project.loops = (int) (blurAmount * 100); // Value of Blur from 0 ~ 100%

        ProjectDao.saveProject(projectRepository, project);

        // RESULT_OK is set before finish so the caller sees the saved project, while the back path
        // sets RESULT_CANCELED instead.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick
    public void onClickBack(View v) {
        onBackPressed();
    }


    @OnClick
    public void onClickMapTool(View v) {
        // Request code 1 returns to onActivityResult, which closes this screen if the map edit is
        // cancelled on a None project.
        Intent it = new Intent(ParallaxEffectActivity.this, ParallaxMapActivity.class);
        it.putExtra("PROJETO", project.id);
        startActivityForResult(it, 1);
    }

    @OnClick
    public void onClickMapAI(View v) {

        // Acts as a toggle: with an AI model present it deletes the AI layer and redraws the
        // preview; without one it shows the loading dialog and loads the model through
        // ParallaxLoadListener.
        if (parallaxMapManager.hasAiModel(ParallaxEffectActivity.this, false)) {
            // Remover apenas se existe conteudo
            if (parallaxMapManager.hasAnyLayer(ParallaxEffectActivity.this)) {
                File output = parallaxMapManager.layerFile(ParallaxEffectActivity.this, ParallaxManager.Layer.AI, false);
                output.delete();

                // Reload effect
                showShaderPreview(shaderDto);
            }
        } else {
            showLoadingDialog(true);
            ParallaxManager.loadLastModel(new ParallaxLoadListener(ParallaxEffectActivity.this));
        }
    }

    @OnClick
    public void onClickConfirm(View v) {
        // The ad gate applies only to a non-None effect for a non-standard free-plan user who has
        // no rewardEarned flag; anyone else saves directly.
        if (currentEffect != ProjectMode.None && !AuthManager.isStandardUser() &&  AuthManager.isFreePlan() && !rewardEarned) {
            if (rewardedAdManager.isRewardedAdLoaded()) {
                if (rewardedAdManager.isRewardedAdLoaded()) {
                    // Showing the ad does not save; saving happens in
                    // onAdDismissedFullScreenContent once the listener has recorded a reward.
                    rewardedAdManager.rewardedAd.show(this, rewardedAdManager.rewardListener);
                }
            } else if (rewardEarned) {
                applyAndFinish();
            } else {
                // No ad yet: the loading dialog stays up until onAdLoaded shows the ad or
                // onAdFailedToLoad saves.
                pendingConfirm = true;
                this.showLoadingDialog(true);
            }
        } else {
            applyAndFinish();
        }

    }

    @OnClick
    public void onClickEffectItem(View v) {
        // Maps each effect button id to a mode; None goes through resetEffect, which also
        // recenters the view and restores the default intensity and blur.
        switch (v.getId()) {
            case R.id.btEffectNone:
                resetEffect();
                break;
            case R.id.btEffectCircular:
                selectEffect(ProjectMode.Circular);
                break;
            case R.id.btEffectVertLinear:
                selectEffect(ProjectMode.VerticalLinear);
                break;
            case R.id.btEffectVertEllipse:
                selectEffect(ProjectMode.VerticalElliptical);
                break;
            case R.id.btEffectHorizLinear:
                selectEffect(ProjectMode.HorizontalLinear);
                break;
            case R.id.btEffectHorizEllipse:
                selectEffect(ProjectMode.HorizontalElliptical);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_effect);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Repositorio
        DatabaseHelper.init(ParallaxEffectActivity.this);
        // init must run before getInstance, so the repository is available for loading the project
        // below.
        projectRepository = DatabaseHelper.getInstance();

        // Binding ButterKnife
        ButterKnife.bind(this, getWindow().getDecorView());

        // Anuncio recompensado apenas para usuarios do plano gratuito
        if (!AuthManager.isStandardUser() &&  AuthManager.isFreePlan()) {
            rewardedAdManager = new NativeAdManager(getApplicationContext());
            rewardedAdManager.loadRewardedAd(new NativeAdManager.RewardedAdListener() {
                // Belongs to this listener object, which is passed again on reload, so a reward
                // earned on any attempt is remembered.
                public boolean rewardGranted = false;

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load counts as earned, so the user can still confirm; if confirm is
                    // already waiting, the save happens now.
                    rewardEarned = true;
                    if (pendingConfirm) applyAndFinish();
                }

                @Override
                public void onAdLoaded() {
                    // Only an ad that finishes loading after confirm was pressed is shown
                    // automatically.
                    if (pendingConfirm) {
                        if (rewardedAdManager.isRewardedAdLoaded()) {
                            rewardedAdManager.rewardedAd.show(ParallaxEffectActivity.this, rewardedAdManager.rewardListener);
                        }
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    pendingConfirm = false;
                    dismissDialog();
                    // Dismissed without a reward: another ad is requested, using the
                    // admob_video_add_audio string, for the next attempt; with a reward the
                    // project is saved and the screen closes.
                    if (!rewardGranted) {
                        rewardedAdManager.loadRewardedAd(this, rewardedAdManager.context.getString(R.string.admob_video_add_audio));
                    } else {
                        applyAndFinish();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Only records the reward; the save waits for the ad to be dismissed.
                    pendingConfirm = false;
                    rewardGranted = true;
                }
            }, rewardedAdManager.context.getString(R.string.admob_video_add_parallax));
        }


        // Carrega projeto e inicializa
        project = ProjectDao.getProject(projectRepository, getLongArg("PROJETO", savedInstanceState));

        // Maior lado da imagem limitado a 800
        project.loadImageBounds();
        int imageWidth = project.imageWidth;
        project.loadImageBounds();
        int imgSize;
        // The longer image side is capped at 800, e.g. 1920x1080 gives 800 and 600x900 gives 600;
        // equal sides take the height branch with the same result.
        if (imageWidth > project.imageHeight) {
            project.loadImageBounds();
            imgSize = Math.min(800, project.imageWidth);
            project.loadImageBounds();
        } else {
            project.loadImageBounds();
            imgSize = Math.min(800, project.imageHeight);
            project.loadImageBounds();
        }

        project.loadScaledBitmap(imgSize);
        this.durationMs = project.duration;

        if (savedInstanceState != null) {
            currentEffect = (ProjectMode) getSerializableArg(CURRENT_EFFECT, savedInstanceState);
            // -1 is returned only when the bundle lacks a key; onSaveInstanceState always writes
            // all three values.
            intensity = savedInstanceState.getFloat(CURRENT_INTENSITY, -1f);
            blurAmount = savedInstanceState.getFloat(CURRENT_BLUR, -1f);
        } else {

            // An unknown or None layout opens on HorizontalLinear with the default intensity of
            // 0.5 and blur of 1. Otherwise intensity comes from tempo and blur from loops, so 50
            // gives 0.5.
            currentEffect = ProjectMode.fromCode(project.layout);

            // A stored mode of None or an unknown code opens on HorizontalLinear, keeping the
            // field defaults of 0.5 intensity and 1 blur.
            if (currentEffect == null || currentEffect == ProjectMode.None)
                currentEffect = ProjectMode.HorizontalLinear;
            else {
                intensity = (float) project.tempo / 100f;
                blurAmount = (float) project.loops / 100f;
            }
        }

        // Config ParallaxSeekbar
        seekIntensityParallax.setProgress((int) (intensity * 100));
        seekIntensityParallax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change intensity, e.g. 73 becomes 0.73, and the next timer tick
                // uses it with no restart.
                if (fromUser) {
                    intensity = (float) progress / 100;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Ajusta a proporcao da view GL ao projeto
        glParallaxRegion.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Fix parallax view

                if (parallaxGLView != null) {
                    project.loadImageBounds();
                    float projectWidth = project.imageWidth;
                    project.loadImageBounds();
                    float projectRatio = projectWidth / (float) project.imageHeight;
                    ViewGroup.LayoutParams params = parallaxGLView.getLayoutParams();

                    float viewW = (float) (right - left);
                    float viewH = (float) (bottom - top);

                    project.loadImageBounds();
                    int imageWidth = project.imageWidth;
                    project.loadImageBounds();
                    int oldWidth = params.width;
                    int oldHeight = params.height;
                    if (imageWidth > project.imageHeight)
                        params.height = (int) (viewW / projectRatio);
                    else
                        params.width = (int) (viewH * projectRatio);

                    // Only a changed size is laid out again: each layout would otherwise ask for the next one.
                    if (params.width == oldWidth && params.height == oldHeight)
                        return;

                    parallaxGLView.setLayoutParams(params);
                    parallaxGLView.invalidate();
                    parallaxGLView.requestLayout();
                }
            }
        });

        // Verifica se precisa mostrar mapa
        parallaxMapManager = new ParallaxManager(ParallaxEffectActivity.this, project);

        // A project without an effect and without an AI model goes straight to the map editor
        // before any preview.
        if (project.getLayout() == ProjectMode.None
                && !parallaxMapManager.hasAiModel(ParallaxEffectActivity.this, false)) {
            Intent it = new Intent(ParallaxEffectActivity.this, ParallaxMapActivity.class);
            it.putExtra("PROJETO", project.id);
            startActivityForResult(it, 1);
        }
    }


    /**
     * Defaults: None
     */
    public final void resetEffect() {
        // Held for the whole reset, so a timer tick cannot move the focus between the mode change
        // and the recentering.
        synchronized (lock) {
            if (animationTimer != null)
                animationTimer.cancel();
            // selectEffect restarts the timer, but ticks skip mode None, so the centered focus set
            // below stays in place.
            selectEffect(ProjectMode.None);
            intensity = 50f / 100f; // 100 from seekbar
            blurAmount = 1.0f;

            seekIntensityParallax.setProgress((int) (50f * 1f));

            // Reset - Force center
            int glViewWidth = parallaxGLView.getRenderer().surfaceWidth;
            int glViewHeight = parallaxGLView.getRenderer().surfaceHeight;
            parallaxGLView.getRenderer().setFocusPoint(
                    glViewWidth / 2,
                    glViewHeight / 2, false, null);
        }
    }

    public final void showShaderPreview(ShaderDTO shaderDto_) {

        // The view and its shaders are created once; later calls reuse it and only refresh the
        // textures, ignoring the shaders passed in.
        if (parallaxGLView == null) {
            parallaxGLView = new DepthImageView(ParallaxEffectActivity.this, shaderDto_.getVertex(), shaderDto_.getFragment());
            ViewGroup.LayoutParams lpParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parallaxGLView.setLayoutParams(lpParent);
            glParallaxRegion.addView(parallaxGLView);
        }


        // Copia as camadas para o diretorio temporario
        parallaxMapManager.copyAllLayersToTemp(getApplicationContext());

        // Mapa de profundidade para a textura
        Bitmap bmProfundidadeComp = parallaxMapManager.renderPreview(ParallaxEffectActivity.this,
                true, blurAmount, true, false);
        parallaxGLView.setImages(project.bitmap, bmProfundidadeComp);

        // Destaca o efeito atual
        selectEffect(currentEffect);

        // Button AI
        if (parallaxMapManager.hasAiModel(ParallaxEffectActivity.this, false)) {
            btMapAI.setColorFilter(VideoFileUtils.getColorCompat(ParallaxEffectActivity.this, R.color.padraoDestaque));
            txtAIBtn.setTextColor(VideoFileUtils.getColorCompat(ParallaxEffectActivity.this, R.color.padraoDestaque));
        } else {
            btMapAI.setColorFilter(Color.WHITE);
            txtAIBtn.setTextColor(Color.WHITE);
        }


        // Button Mapa
        if (parallaxMapManager.hasAnyLayer(ParallaxEffectActivity.this)) {
            Bitmap bmProfundidade = parallaxMapManager.renderPreview(ParallaxEffectActivity.this,
                    false, blurAmount, false, false);
            btMapTool.setImageBitmap(Bitmap.createScaledBitmap(bmProfundidade, 100, 100, true));
        } else {
            btMapTool.setImageBitmap(null);
        }

        group_edit_map.setVisibility(View.VISIBLE);

        startParallaxAnimation();
    }

    public final void startParallaxAnimation() {
        if (animationTimer != null)
            animationTimer.cancel();

        // Dimensoes da superficie do GLView
        int glViewWidth = parallaxGLView.getRenderer().surfaceWidth;
        int glViewHeight = parallaxGLView.getRenderer().surfaceHeight;
        // Half the larger surface side is the largest focus offset, e.g. 1080x1920 gives 960
        // pixels.
        final int maxProfDisplay = Math.max(glViewWidth, glViewHeight) / 2;


        // esquerda -> direita (use intensity do efeito)
        animationTimer = new CountDownTimer(durationMs, 33) {

            public void onTick(long durationLeftMs) {

                synchronized (lock) {
                    ProjectMode effectSelected = ParallaxEffectActivity.this.currentEffect;

                    if (effectSelected != null && effectSelected != ProjectMode.None) {
                        int fps = 30;
                        // Frames are counted at 30 fps over one cycle: 4000 ms gives 120 frames,
                        // and 2000 ms elapsed maps to frame 2000*120/4000 = 60.
                        int frameAnimation = (int) (durationMs / 1000f * fps);

                        int frame = (int) ((durationMs - durationLeftMs) * frameAnimation / (long) durationMs);

                        PointF offsetDirection = effectSelected.path.pointAt(frame, frameAnimation);

                        // Calculo de localizacao
                        float profundidade = 0.1f + (intensity * 0.9f);
                        float x = (glViewWidth / 2f) + (offsetDirection.x * maxProfDisplay * profundidade);
                        float y = (glViewHeight / 2f) + (offsetDirection.y * maxProfDisplay * profundidade);

                        // Modo: Atualiza imagem
                        parallaxGLView.getRenderer().setFocusPoint(x, y, false, null);
                    }
                }
            }

            public void onFinish() {
                ParallaxEffectActivity.this.startParallaxAnimation();
            }

        }.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the motion while paused; onResume calls loadContent, which rebuilds the preview
        // and starts a new timer.
        if (animationTimer != null)
            animationTimer.cancel();
    }


    /**
     * Carrega o modelo AI (se preciso) e o shader do parallax
     */
    public final void loadContent() {

        // Show Dialog
        showLoadingDialog(true);

        // Se nao tem o modelo baixar
        if (ParallaxManager.modelFile == null) {
            ParallaxManager.downloadModel(false, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        ParallaxManager.loadLastModel(new OnCompleteListener<File>() {
                            @Override
                            public void onComplete(@NonNull Task<File> task) {
                                loadContent();
                            }
                        });
                    } else {
                        // The error toast only appears when isNetworkAvailable reports true; the screen
                        // closes either way.
                        if (AppUtils.isNetworkAvailable(ParallaxEffectActivity.this.getApplicationContext())) {
                            Toast.makeText(ParallaxEffectActivity.this.getApplicationContext(),
                                    R.string.error_load_content, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }

            });

            return;
        }


        // Shader do parallax no Firestore
        FirebaseFirestore.getInstance().collection("shader").document("3d").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    shaderDto = task.getResult().toObject(ShaderDTO.class);
                    if (shaderDto != null) {
                        // Save
                        Context appContext = getApplicationContext();
                        String data = DisplayPrefs.gson.toJson(shaderDto);
                        SharedPreferences sharedPref = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        sharedPref.edit().putString("renShePar", data).apply();

                        // Show view
                        showShaderPreview(shaderDto);
                    } else {
                        Toast.makeText(ParallaxEffectActivity.this.getApplicationContext(),
                                R.string.error_load_content, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    if (AppUtils.isNetworkAvailable(ParallaxEffectActivity.this.getApplicationContext())) {
                        Toast.makeText(ParallaxEffectActivity.this.getApplicationContext(),
                                R.string.error_load_content, Toast.LENGTH_LONG).show();
                    }
                    finish();
                }

                // Runs on every outcome, including after finish(), so the loading dialog never
                // stays up.
                dismissDialog();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!AuthManager.isStandardUser() &&  AuthManager.isFreePlan()) {
            if (rewardedAdManager != null) rewardedAdManager.resume();
        }

        // Called on every resume, so the shader is fetched and the preview rebuilt after each
        // pause.
        this.loadContent();
    }

    @Override
    public void onDestroy() {
        if (animationTimer != null)
            animationTimer.cancel();

        // Google
        if (!AuthManager.isStandardUser() &&  AuthManager.isFreePlan()) {
            if (rewardedAdManager != null) rewardedAdManager.destroy();
        }

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        // RESULT_CANCELED tells the caller nothing was saved; onClickBack uses this same path.
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable(CURRENT_EFFECT, currentEffect);
        savedInstanceState.putFloat(CURRENT_INTENSITY, intensity);
        savedInstanceState.putFloat(CURRENT_BLUR, blurAmount);
        // Saved under "PROJETO", the key onCreate passes to getLongArg together with the restored
        // bundle.
        savedInstanceState.putLong("PROJETO", project.id);
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Remove o destaque do efeito anterior e destaca o novo efeito
     *
     * @param newMode
     */
    public final void selectEffect(ProjectMode newMode) {
        // Reset last
        RelativeLayout btLast = getEffectButton(this.currentEffect);
        if (btLast != null) {
            ((ImageView) btLast.getChildAt(0)).setColorFilter(Color.WHITE);
        }

        // Update new
        this.currentEffect = newMode;
        // A null mode is stored but gets no highlight and no animation restart.
        if (currentEffect != null) {
            RelativeLayout btNew = getEffectButton(newMode);
            if (btNew != null) {
                ((ImageView) btNew.getChildAt(0)).setColorFilter(VideoFileUtils.getColorCompat(ParallaxEffectActivity.this, R.color.padraoDestaque));
            }
            // The restart makes the new mode's path begin at frame 0.
            startParallaxAnimation();

        }
    }


    /**
     * Retorna o botao do efeito
     *
     * @param currentEffect
     * @return
     */
    public final RelativeLayout getEffectButton(ProjectMode currentEffect) {
        // A null mode returns null, and so does any mode without a case below.
        if (currentEffect != null) {
            switch (currentEffect) {
                case None:
                    return btEffectNone;
                case Circular:
                    return btEffectCircular;
                case VerticalLinear:
                    return btEffectVertLinear;
                case VerticalElliptical:
                    return btEffectVertEllipse;
                case HorizontalLinear:
                    return btEffectHorizLinear;
                case HorizontalElliptical:
                    return btEffectHorizEllipse;
            }
        }

        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (requestCode == 1) {

            // The layout comes from this activity's own project object as loaded, so cancelling
            // the map edit of a project still in mode None closes this screen with
            // RESULT_CANCELED.
            ProjectMode mode = project.getLayout();

            // Se cancelar a edicao do mapa sem efeito, retorna setResult(Activity.RESULT_CANCELED);
            if (resultCode == Activity.RESULT_CANCELED && mode == ProjectMode.None) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

    }
}
