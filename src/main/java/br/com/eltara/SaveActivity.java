/*
 * Turns a stored project into a video or GIF: it loads the project by id, lets the user set frame
 * duration, loop count, audio matching and output resolution, and starts a VideoSaveTask. Each
 * seek bar and switch listener writes into the activity's fields and calls
 * recalculateSaveDuration, which derives repeatCount, segmentCount and effectiveDuration and shows
 * the total length. Setup runs in two stages. onCreate binds views and computes the default output
 * size from GL and encoder limits. init runs once OpenCV reports success from onResume, and again
 * after request 2 returns OK; it wires ads, restores durations and reattaches any retained save
 * task. Saving goes through the save options screen (request 1) to startSaveTask, whose listener
 * feeds progress and completion back through the static helpers, while free-plan users get
 * watermark, duration and loop limits, payment prompts and ads.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.VideoCapabilities;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.NativeAdManager;
import app.billing.RemoteConfigManager;
import app.billing.VideoSaveTask;
import app.core.BaseActivity;
import app.core.SaveCompleteRunnable;
import app.core.SaveProgressUpdater;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;
import app.ui2.AppUtils;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.CallToPaymentDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.talranix.eltara.core.beans.Audio;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.controllers.MySequenceEncoder;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;
import b.a.a.v2.listeners.ReviewFlowListener;

public class SaveActivity
extends BaseActivity
{
	public static final int NO_REQUEST = 0;
	
	@BindView(R.id.ic_videoAd)
	public ImageView ic_videoAd;
	@BindView(R.id.seekTempo)
	public SeekBar seekTempo;
	@BindView(R.id.swIgualarAudio)
	public Switch swIgualarAudio;
	@BindView(R.id.seekLoop)
	public SeekBar seekLoop;
	@BindView(R.id.txLoopCount)
	public TextView txLoopCount;
	@BindView(R.id.txTempoTotal)
	public TextView txTempoTotal;
	@BindView(R.id.seekResolucao)
	public SeekBar seekResolucao;
	@BindView(R.id.txResolucao)
	public TextView txResolucao;
	@BindView(R.id.txIdeal)
	public TextView txIdeal;
	@BindView(R.id.btSave)
	public Button btSave;
	@BindView(R.id.btRemoveLogo)
	public TextView btRemoveLogo;
	@BindView(R.id.groupAudio)
	public ViewGroup groupAudio;
	@BindView(R.id.alertaLayout)
	public ViewGroup alertaLayout;
	@BindView(R.id.txTempoSave)
	public TextView txTempoSave;
	
	/**
	 * Project being exported, loaded by the id stored under "PROJETO"; its duration and size are
	 * rewritten as the bars move.
	 */
	public Projeto projeto;
	
	/**
	 * Running or finished export, kept across configuration changes through
	 * onRetainCustomNonConfigurationInstance and reattached in init.
	 */
	public VideoSaveTask saveTask;
	
	/**
	 * Built once by showProgressDialog and reused afterwards, so its views and native ad are set
	 * up only on first show.
	 */
	public AlertDialog progressDialog;
	
	/**
	 * Set in startSaveTask; selects the GIF title in the progress dialog and the Images collection
	 * and Pictures folder in addToMediaStore.
	 */
	public boolean isGif = false;
	public File outputFile;
	
	/**
	 * True from startSaveTask until finishSaveWithMessage; while set, the back button is ignored.
	 */
	public boolean saving = false;
	public boolean isExporting = false;
	
	
	/**
	 * Set by recalculateSaveDuration: repeatCount is how many passes of the frames fill the
	 * matched audio, segmentCount how many frame-duration segments cover the overlays,
	 * effectiveDuration the matched length in milliseconds.
	 */
	public int repeatCount = 1;
	public int segmentCount = 1;
	public int effectiveDuration = 0;
	
	/**
	 * maxOverlayDuration is the largest frameCount among overlays and sky, filled in init;
	 * frameDuration is the animation length in milliseconds, from 1000 to 10000, driven by
	 * seekTempo.
	 */
	public int maxOverlayDuration = 0;
	public int frameDuration = 5000;
	
	/**
	 * matchAudio mirrors the audio switch; loopCount is seekLoop progress plus one.
	 */
	public boolean matchAudio = false;
	public int loopCount = 1;
	
	/**
	 * Rewarded-ad state: waitingForAd means a remove-logo tap came before the ad loaded, so
	 * onAdLoaded shows it; adLoadFailed makes the next tap report an error; rewardEarned drops the
	 * watermark from the next save.
	 */
	public boolean waitingForAd = false;
	public boolean adLoadFailed = false;
	public boolean rewardEarned = false;
	
	public NativeAdManager adManager;
	public NativeAdManager.InterstitialOwner interstitialHolder;
	
	public DatabaseHelper projectRepository;
	
	public NumberFormat numberFormat;
	
	/**
	 * Logo decoded once here and handed to the save task as backgroundBitmap when a watermark is
	 * required.
	 */
	public Bitmap logoBitmap;
	
	/**
	 * Size currently chosen on the resolution bar, passed to the save task.
	 */
	public int videoWidth;
	public int videoHeight;
	
	/**
	 * Default output size as {width, height}, computed in onCreate; the resolution label is
	 * highlighted when the chosen long side equals it.
	 */
	public int[] outputSize;
	
	/**
	 * Native ad view inside the progress dialog, destroyed before a new one replaces it.
	 */
	public NativeAdView nativeAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Orientation is fixed while this screen is open; onDestroy restores the user setting.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		setTitle("");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save);
		// ButterKnife fills the annotated view fields here, so none of them may be touched before
		// this line.
		ButterKnife.bind(this, getWindow().getDecorView());
		
		// Read from the key "PROJETO", which onSaveInstanceState writes back so a recreated
		// activity reloads the same project.
		long IdProjectToLoad = getLongArg("PROJETO", savedInstanceState);
		
		DatabaseHelper.init(this);
		projectRepository = DatabaseHelper.getInstance();
		
		projeto =
				ProjectDao.getProject(projectRepository, IdProjectToLoad);
		// Bitmaps are reloaded here and cleared again in onDestroy.
		projeto.reloadBitmap();
		
		if (projectRepository == null)
		{
			DatabaseHelper.init(this);
			projectRepository = DatabaseHelper.getInstance();
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.menuBarSave);
		setSupportActionBar(toolbar);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		logoBitmap =
				BitmapFactory.decodeResource(getResources(),
						R.drawable.nome_logo,
						null);
		
		// Hidden until init learns from remote config whether a rewarded ad can remove the logo.
		ic_videoAd.setVisibility(View.GONE);
		
		btRemoveLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With the remote flag on, the logo is removed by watching a rewarded ad; with it
				// off, the payment dialog is shown instead.
				RemoteConfigManager.ensureDefaults();
				if (RemoteConfigManager.instance.config.getBoolean("exibir_ad_para_remover_logomarca"))
				{
					// A failed load is reported at once; the failure handler in init retries the
					// load only while a tap is waiting.
					if (adLoadFailed)
					{
						Toast.makeText(SaveActivity.this, R.string.error_load_content,
								Toast.LENGTH_LONG).show();
						return;
					}
					// Offline taps do nothing. If no ad is ready, the tap is remembered and a
					// loading dialog shown; onAdLoaded or onAdFailedToLoad in init then shows the
					// ad or reports the error.
					if (AppUtils.isNetworkAvailable(SaveActivity.this))
					{
						if (adManager.isRewardedAdLoaded())
						{
							if (adManager.isRewardedAdLoaded())
							{
								adManager.rewardedAd.show(SaveActivity.this, adManager.rewardListener);
							}
						} else
						{
							waitingForAd = true;
							showLoadingDialog(true);
						}
					}
				} else
				{
					BillingManager.showPaymentDialog(SaveActivity.this, CallToPaymentDialog.PaymentPlan.STANDARD);
				}
			}
		});
		
		seekLoop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Kept on the listener so onStopTrackingTouch knows whether the last change came from
			// the user.
			public boolean fromUser = false;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				this.fromUser = fromUser;
				// Progress 0 means one loop, so the label shows 1X.
				loopCount = progress + 1;
				
				recalculateSaveDuration(SaveActivity.this);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Free-plan users may export only one loop; releasing the bar above zero snaps it
				// back and offers the paid plan.
				if (seekLoop.getProgress() > 0 &&
						!AuthManager.isStandardUser() && AuthManager.isFreePlan() && fromUser)
				{
					seekLoop.setProgress(0);
					BillingManager.showPaymentDialog(SaveActivity.this, CallToPaymentDialog.PaymentPlan.STANDARD);
				}
			}
		});
		swIgualarAudio.setChecked(false);
		swIgualarAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Toggling audio matching reruns the duration calculation, which may move
				// seekTempo to fit the audio.
				matchAudio = isChecked;
				recalculateSaveDuration(SaveActivity.this);
			}
		});
		
		// Progress 0..9000 maps to frame durations 10000..1000 ms.
		seekTempo.setMax(9000);
		
		this.numberFormat = NumberFormat.getInstance();
		// One decimal place for the seconds labels, so 5500 ms shows as 5.5.
		numberFormat.setMaximumFractionDigits(1);
		
		seekTempo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public boolean fromUser = false;
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				this.fromUser = fromUser;
				
				// A manual drag turns audio matching off; moves made by recalculateSaveDuration
				// arrive with fromUser false and leave it on.
				if (fromUser)
				{
					swIgualarAudio.setChecked(false);
					matchAudio = false;
				}
				
				// the bar is inverted: full progress means the shortest duration
				float p = ((float) progress) / seekBar.getMax();
				// With a max of 9000 this equals 10000 minus progress: progress 4500 gives 5500
				// ms, progress 9000 gives 1000 ms.
				frameDuration =
						10000 - Math.round(9000 * p);
				
				projeto.setDuration(frameDuration);
				float seconds = projeto.duration / 1000f;
				txTempoSave.setText(numberFormat.format(seconds) + " " + getResources()
						.getString(R.string.salvar_tempo_segundos));
				
				// Runs for programmatic changes too, so a setProgress inside
				// recalculateSaveDuration re-enters it with the new frameDuration.
				recalculateSaveDuration(SaveActivity.this);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (fromUser)
				{
					
					// Free-plan users cannot go below 5500 ms; 10000 minus progress under 5500
					// means progress above 4500, so the bar is pushed back to 4500 and the project
					// is not saved.
					if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() &&
							10000 - seekTempo.getProgress() < 5500)
					{
						seekTempo.setProgress(4500);
						BillingManager.showPaymentDialog(SaveActivity.this, CallToPaymentDialog.PaymentPlan.STANDARD);
						return;
					}
					
				}
				// The chosen duration is stored when the drag ends, not on every step.
				ProjectDao.saveProject(projectRepository, projeto);
			}
		});
		
		// Bar range is max minus 480: 800 steps normally, 1440 for testers.
		int maxSize = AuthManager.isTester() ? 1920 : 1280;
		final int minSize = 480;
		seekResolucao.setMax(maxSize - minSize);
		seekResolucao
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// These match the bar's max, so maxSize times p equals progress and the
						// long side is progress plus 480; progress 320 gives 800.
						int maxSize =
								AuthManager.isTester() ? 1440 :
									800;
						final int minSize = 480;
						
						float p = ((float) progress) / seekBar.getMax();
						int landscapeOrientSize = (int) Math.floor(maxSize * p) + minSize;
						
						int[] dimensions;
						int video_Size;
						
						// The long side follows the crop orientation and the short side keeps the
						// crop ratio; a 1000x500 crop at 800 gives 800x400 before alignment.
						if (projeto.cropRect.width() >= projeto.cropRect.height())
						{
							int calculatedYSize =
									(int) Math
											.floor(
													(float) projeto.cropRect.height() /
															projeto.cropRect
																	.width() * landscapeOrientSize);
							
							dimensions = MySequenceEncoder.alignDimensions(landscapeOrientSize, calculatedYSize);
							video_Size = dimensions[0];
						} else
						{
							int calculatedXSize =
									(int) Math.floor((float) projeto.cropRect.width() /
											projeto.cropRect.height() *
											landscapeOrientSize);
							
							dimensions = MySequenceEncoder.alignDimensions(calculatedXSize, landscapeOrientSize);
							video_Size = dimensions[1];
						}
						
						videoWidth = dimensions[0];
						videoHeight = dimensions[1];
						
						String resolutionTitle = "" + videoWidth + "x" + videoHeight;
						
						// Checked at 30 fps against the first H.264 encoder, or against the
						// camcorder's high-quality profile before API 21.
						boolean isUnsupported = !isSupported(videoWidth, videoHeight);
						
						txResolucao.setText(resolutionTitle);
						
						if (isUnsupported)
						{
							txIdeal.setTextColor(VideoFileUtils.getColorCompat(SaveActivity.this, R.color.colorRedAlert));
							alertaLayout.setVisibility(View.VISIBLE);
						} else
						{
							alertaLayout.setVisibility(View.INVISIBLE);
							// Highlighted when the long side equals the default size for this
							// orientation, grey otherwise.
							if ((video_Size == outputSize[0] && videoWidth >= videoHeight) ||
									(video_Size == outputSize[1] && videoHeight > videoWidth))
								txIdeal.setTextColor(VideoFileUtils.getColorCompat(SaveActivity.this, R.color.padraoDestaque));
							else
								txIdeal.setTextColor(VideoFileUtils.getColorCompat(SaveActivity.this, R.color.corCinzaDesativado));
						}
						
						// Only the long side is stored; this listener rederives the other side
						// from the crop whenever the bar is set.
						projeto.setSize(video_Size);
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) { }
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						// Resolution is persisted when the drag ends.
						ProjectDao.saveProject(projectRepository, projeto);
					}
				});
		
		int windowWidth = projeto.cropRect.width();
		int windowHeight = projeto.cropRect.height();
		int[] tryDimensions;
		
		boolean isPortrait = windowHeight > windowWidth;
		
		// a throwaway pbuffer context is created only to read GL_MAX_TEXTURE_SIZE
		int maxSaveResolution;
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		
		int[] version = new int[2];
		final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		EGL14.eglInitialize(display, version, 0, version, 1);
		
		// Asks for an RGB config that can render ES 2.0 into a pbuffer; only the first match is
		// taken.
		int[] configAttribs =
				{
						EGL14.EGL_COLOR_BUFFER_TYPE,
						EGL14.EGL_RGB_BUFFER,
						EGL14.EGL_LEVEL,
						0,
						EGL14.EGL_RENDERABLE_TYPE,
						EGL14.EGL_OPENGL_ES2_BIT,
						EGL14.EGL_SURFACE_TYPE,
						EGL14.EGL_PBUFFER_BIT,
						EGL14.EGL_NONE
				};
		
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0,
				configs.length, numConfigs, 0);
		EGLConfig config = configs[0];
		
		// A 64x64 pbuffer is enough because nothing is drawn; a current context is only needed for
		// glGetIntegerv to answer.
		int[] surfaceAttribs =
				{
						EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64,
						EGL14.EGL_NONE
				};
		EGLSurface eglSurface =
				EGL14.eglCreatePbufferSurface(display, config,
						surfaceAttribs, 0);
		
		int[] contextAttribs =
				{
						EGL_CONTEXT_CLIENT_VERSION, 2,
						EGL14.EGL_NONE
				};
		EGLContext context =
				EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
						contextAttribs, 0);
		EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
		
		int[] maxTextureSize = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// Context, surface and display are released right after the query, so nothing stays bound
		// to this thread.
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
				EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, eglSurface);
		EGL14.eglDestroyContext(display, context);
		EGL14.eglTerminate(display);
		// One eighth of the texture limit caps the saved size; a limit of 16384 allows 2048.
		maxSaveResolution = maxTextureSize[0] / 8;
		
		// On API 21+, findEncoders(true) is tried when findEncoders(false) returns none, and the
		// first encoder's H.264 supported heights (portrait) or widths (landscape) bound the long
		// side.
		if (Build.VERSION.SDK_INT >= 21)
		{
			ArrayList<MediaCodecInfo> mediaCodecList = MySequenceEncoder.findEncoders(false);
			
			if (mediaCodecList.size() <= 0)
			{
				mediaCodecList = MySequenceEncoder.findEncoders(true);
			}
			
			MediaCodecInfo mediaCodecInfo = mediaCodecList.get(0);
			Range<Integer> videoLengthRange;
			if (isPortrait)
			{
				videoLengthRange =
						mediaCodecInfo.getCapabilitiesForType("video/avc")
								.getVideoCapabilities()
								.getSupportedHeights();
			} else
			{
				videoLengthRange =
						mediaCodecInfo.getCapabilitiesForType("video/avc")
								.getVideoCapabilities()
								.getSupportedWidths();
			}
			
			int videoMaxLengthUpper = videoLengthRange.getUpper();
			
			// The long side is the smallest of the texture cap, the encoder's upper bound and
			// 1280; a 1000x500 crop at 1280 gives 1280x640 before alignment.
			int dimension = Math.min(Math.min(maxSaveResolution, videoMaxLengthUpper), 1280);
			
			if (isPortrait)
			{
				float f = windowWidth / (float) windowHeight;
				
				tryDimensions =
						MySequenceEncoder.alignDimensions((int) (dimension * f), dimension);
			} else
			{
				tryDimensions =
						MySequenceEncoder.alignDimensions(dimension,
								(int) (dimension * ((float) windowHeight /
										windowWidth)));
			}
		} else
		{
			// Before API 21 only the texture cap and 1280 bound the long side.
			if (isPortrait)
			{
				float f = windowWidth / (float) windowHeight;
				maxSaveResolution = Math.min(maxSaveResolution, 1280);
				tryDimensions =
						MySequenceEncoder.alignDimensions((int) (maxSaveResolution * f), maxSaveResolution);
			} else
			{
				maxSaveResolution = Math.min(maxSaveResolution, 1280);
				tryDimensions =
						MySequenceEncoder.alignDimensions(maxSaveResolution, (int) (maxSaveResolution * ((float) windowHeight / windowWidth)));
			}
		}
		outputSize = tryDimensions;
		
		// The crop's long side is raised to at least 480 and limited to the device size, and the
		// short side scales by the crop ratio; a 600x300 crop with a 1280x640 limit stays 600x300.
		if (projeto.cropRect.height() > projeto.cropRect.width())
		{
			videoHeight = Math.max(projeto.cropRect.height(), 480);
			videoHeight = Math.min(videoHeight, outputSize[1]);
			float vw = projeto.cropRect.width() / (float) projeto.cropRect.height();
			videoWidth = (int) Math.floor(videoHeight * vw);
		} else
		{
			videoWidth = Math.max(projeto.cropRect.width(), 480);
			videoWidth = Math.min(videoWidth, outputSize[0]);
			float vw = projeto.cropRect.height() / (float) projeto.cropRect.width();
			videoHeight = (int) Math.floor(videoWidth * vw);
		}
		
		// From here outputSize holds this aligned default rather than the device maximum; txIdeal
		// jumps to it and the resolution bar highlights it.
		outputSize = MySequenceEncoder.alignDimensions(videoWidth, videoHeight);
		
		int currentS = (projeto.size);
		
		// Setting two distinct values first makes onProgressChanged fire for the final value even
		// if it equals the current progress, since SeekBar notifies only on change; the listener
		// then fills videoWidth and videoHeight from the stored size.
		seekResolucao.setProgress(1);
		seekResolucao.setProgress(2);
		seekResolucao.setProgress(currentS - minSize);
		
		txIdeal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Moves the bar to the default long side; onProgressChanged then resizes and
				// recolors.
				if (videoWidth >= videoHeight)
				{
					seekResolucao.setProgress(outputSize[0] -
							480);
				} else
				{
					seekResolucao
							.setProgress(outputSize[1] -
									480);
				}
			}
		});
		
		btSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Media access is requested first; saveOptionsCallback then opens the save options
				// screen with request code 1.
				requestMediaAccess(saveOptionsCallback);
			}
		});
		
		setFinishOnTouchOutside(true);
	}
	
	/**
	 * Second setup stage, rerun on each successful OpenCV load in onResume, so the ad objects are
	 * created only once and later calls just resume them.
	 */
	public final void init()
	{
		// Users with standard access or a paid plan get no banner and no remove-logo button.
		if (AuthManager.isStandardUser() || !AuthManager.isFreePlan())
		{
			RelativeLayout activitySaveLayout = (RelativeLayout) findViewById(R.id.activitySave);
			
			
			AdView googleBanner = (AdView) findViewById(R.id.adBannerViewSave);
			if (googleBanner != null)
				googleBanner.setVisibility(View.GONE);
			
			btRemoveLogo.setVisibility(View.GONE);
		} else
		{
			RemoteConfigManager.ensureDefaults();
			// The remote flag picks the button text and whether the video-ad icon shows.
			boolean b = RemoteConfigManager.instance.config.getBoolean("exibir_ad_para_remover_logomarca");
			btRemoveLogo.setText(getText(b ? R.string.save_remove_watermark :
					R.string.save_remove_watermark_and_ads));
			
			ic_videoAd.setVisibility(b ? View.VISIBLE : View.GONE);
			
			if (adManager == null)
			{
				adManager = new NativeAdManager(getApplicationContext());
				adManager.initialize();
				adManager.loadBanner(SaveActivity.this, R.id.adBannerViewSave);
				adManager.bannerType = 2;
				adManager.loadNativeAd();
				
				if (b)
				{
					adManager.loadRewardedAd(new NativeAdManager.RewardedAdListener()
					{
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError)
						{
							// Only a waiting tap retries the load here; otherwise adLoadFailed
							// stays set and the next tap reports the error.
							adLoadFailed = true;
							if (waitingForAd)
							{
								waitingForAd = false;
								dismissDialog();
								Toast.makeText(SaveActivity.this,
										R.string.error_load_content,
										Toast.LENGTH_LONG).show();
								adManager.loadRewardedAd(this,
										adManager.context.getString(R.string.admob_video_sem_logomarca));
							}
						}
						
						@Override
						public void onAdLoaded()
						{
							adLoadFailed = false;
							if (waitingForAd)
							{
								waitingForAd = false;
								if (adManager.isRewardedAdLoaded())
								{
									adManager.rewardedAd.show(SaveActivity.this, adManager.rewardListener);
								}
							}
						}
						
						@Override
						public void onAdDismissedFullScreenContent()
						{
							// Each dismissal preloads the next rewarded ad; if the reward was
							// earned, the save flow starts at once and onActivityResult leaves out
							// the watermark.
							waitingForAd = false;
							dismissDialog();
							adManager.loadRewardedAd(this,
									adManager.context.getString(R.string.admob_video_sem_logomarca));
							if (rewardEarned)
							{
								requestMediaAccess(saveOptionsCallback);
							}
						}
						
						@Override
						public void onUserEarnedReward(@NonNull RewardItem rewardItem)
						{
							waitingForAd = false;
							rewardEarned = true;
						}
					}, adManager.context
							.getString(R.string.admob_video_sem_logomarca));
				}
			} else
			{
				adManager.resume();
			}
		}
		
		// Both start at the stored project duration before recalculateSaveDuration adjusts them.
		frameDuration = effectiveDuration = projeto.duration;
		
		// maxOverlayDuration is not reset here, so repeated init calls keep the largest frameCount
		// seen, which is the same value for an unchanged project.
		for (OverlayProjeto op : projeto.overlays)
		{
			maxOverlayDuration =
					op.overlay.frameCount >
							maxOverlayDuration ? op.overlay.frameCount : maxOverlayDuration;
		}
		
		if (projeto.sky != null)
			maxOverlayDuration =
					projeto.sky.frameCount > maxOverlayDuration ? projeto.sky.frameCount :
							maxOverlayDuration;
		
		if (projeto.audio != null)
		{
			// Audio length is loaded when unknown; on failure the file path and exception go to
			// Crashlytics, a message is shown and the audio controls are hidden.
			if (projeto.audio.durationMillis == 0)
			{
				try
				{
					projeto.audio.loadDuration(this);
				}
				catch (Exception e)
				{
					FirebaseCrashlytics.getInstance().setCustomKey("audio", projeto.audio.uri.getPath());
					FirebaseCrashlytics.getInstance().recordException(e);
					Toast.makeText(this, getString(R.string.error_audio),
							Toast.LENGTH_LONG).show();
					groupAudio.setVisibility(View.GONE);
				}
			}
		}
		else
			groupAudio.setVisibility(View.GONE);
		
		// Paid users see the whole bar as reachable; free users get a drawable whose secondary
		// progress marks the 4500 limit, that is 5500 ms.
		if (AuthManager.isStandardUser() || !AuthManager.isFreePlan())
		{
			seekTempo.setSecondaryProgress(seekTempo.getMax());
		} else
		{
			seekTempo.setProgressDrawable(getResources().getDrawable(R.drawable.progress_save_free));
			seekTempo.setSecondaryProgress(4500);
		}
		
		
		// A local copy, not the field: a free-plan project shorter than 5500 ms is shown at 5500,
		// and the 1, 2 steps make onProgressChanged fire for the final value, setting
		// frameDuration and the project duration.
		int effectiveDuration = projeto.duration;
		if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() &&
				effectiveDuration < 5500)
			effectiveDuration = 5500;
		seekTempo.setProgress(1);
		seekTempo.setProgress(2);
		seekTempo.setProgress(10000 - effectiveDuration);
		
		// A task retained across rotation is reattached through a new weak reference; while it
		// runs, its progress dialog is shown again and outside touches no longer finish the
		// activity.
		VideoSaveTask savedInstance = (VideoSaveTask) getLastCustomNonConfigurationInstance();
		if (savedInstance != null)
		{
			saveTask = savedInstance;
			saveTask.contextRef = new WeakReference<>(this);
			
			if (saveTask.running)
			{
				setFinishOnTouchOutside(false);
				showProgressDialog();
			}
		}
		
		refreshUserState(new BaseActivity.GracePeriodCallback()
		{
			@Override
			public void onResolved()
			{
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			// Result of the save options screen: 2 saves a GIF, 1 a video, anything else does
			// nothing; free-plan users without an earned reward get the watermark.
			case 1:
				boolean cooldown = !AuthManager.isStandardUser() && AuthManager.isFreePlan();
				cooldown = cooldown && !rewardEarned;
				
				if (resultCode == 2)
				{
					startSaveTask(cooldown, true);
				}
				else if (resultCode == 1)
				{
					startSaveTask(cooldown, false);
				}
				break;
			// A successful return reruns init, refreshing plan-dependent ads and limits.
			case 2:
				if (resultCode == RESULT_OK)
					init();
				break;
			// Counts results under "gerouVideoSucesso" and, from the second one, asks for an
			// in-app review unless the last request was under two days ago.
			case 3:
				SharedPreferences.Editor sharedPref =
						getSharedPreferences(getString(R.string.preference_file_key),
								Context.MODE_PRIVATE).edit();
				
				int value =
						getSharedPreferences(getString(R.string.preference_file_key),
								Context.MODE_PRIVATE).getInt("gerouVideoSucesso", 0) + 1;
				sharedPref.putInt("gerouVideoSucesso", value).commit();
				
				if (getSharedPreferences(getString(R.string.preference_file_key),
						Context.MODE_PRIVATE).getInt("gerouVideoSucesso", 0) >= 2)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
					Date dataPrimeiraAvaliacao = null;
					String s =
							getSharedPreferences(getString(R.string.preference_file_key),
									Context.MODE_PRIVATE).getString("dataPrimeiraAvaliacao",
									null);
					
					if (s != null)
					{
						try
						{
							dataPrimeiraAvaliacao = sdf.parse(s);
						}
						catch (ParseException e) { }
					}
					
					long diasDesdeUltimaAvaliacao = 0;
					
					// Whole days since the stored date; a date three days old gives 3 and triggers
					// a review, and a missing or unparseable date triggers it too.
					if (dataPrimeiraAvaliacao != null)
						diasDesdeUltimaAvaliacao =
								(System.currentTimeMillis() -
										dataPrimeiraAvaliacao.getTime()) / (1000 * 60 * 60 * 24);
					
					boolean avaliarNovamente =
							dataPrimeiraAvaliacao == null ||
									diasDesdeUltimaAvaliacao >= 2;
					
					if (avaliarNovamente)
					{
						// The counter resets, so the next prompt needs two more results.
						getSharedPreferences(getString(R.string.preference_file_key),
								Context.MODE_PRIVATE).edit().putInt("gerouVideoSucesso", 0)
								.commit();
						
						// The Play Core dialog wrapper activity is enabled before the review flow
						// is requested; ReviewFlowListener receives the manager and this activity
						// and handles the completed request.
						getPackageManager().setComponentEnabledSetting(
								new ComponentName(getPackageName(),
										"com.google.android.play.core.common.PlayCoreDialogWrapperActivity"),
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
						{
							Context mcoContext = getApplicationContext();
							if (mcoContext == null)
								mcoContext = this;
							
							final ReviewManager rra_le_manager = ReviewManagerFactory.create(mcoContext);
							Task<ReviewInfo> request = rra_le_manager.requestReviewFlow();
							ReviewFlowListener reviewListener = new ReviewFlowListener(rra_le_manager, this);
							request.addOnCompleteListener(reviewListener);
						}
						
						// Today's date is stored in the same dd-MM-yyyy format it is parsed back
						// with.
						Date date = new Date();
						SimpleDateFormat mSDF = new SimpleDateFormat("dd-MM-yyyy");
						
						String strDate = mSDF.format(date);
						
						getSharedPreferences(getString(R.string.preference_file_key),
								Context.MODE_PRIVATE).edit().putString("dataPrimeiraAvaliacao",
								strDate).commit();
					}
				}
				break;
			// On cancel or missing data the progress dialog closes and both buttons are enabled
			// again.
			case 43:
				if (resultCode == RESULT_OK && data != null)
				{
					Uri saveLocation = data.getData();
				}
				else
				{
					dismissProgressDialog();
					btSave.setEnabled(true);
					btRemoveLogo.setEnabled(true);
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is swallowed while a save is running.
		if (!saving)
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The project's bitmaps are dropped before a collection is requested.
		projeto.bitmap = null;
		projeto.previewBitmap = null;
		System.gc();
		
		if (saveTask != null)
		{
			System.gc();
		}
		// Restores the user rotation locked in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		
		if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && adManager != null)
		{
			adManager.destroy();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public void onPause()
	{
		// Ads exist only for free-plan users, so only they are paused.
		if (adManager != null && !AuthManager.isStandardUser() && AuthManager.isFreePlan())
		{
			adManager.pause();
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		
		// The loading dialog stays up until OpenCV reports back; the success path runs init and
		// dismisses it.
		showLoadingDialog(true);
		
		// The bundled library is used if present, otherwise it loads asynchronously through the
		// manager; both paths end in openCvLoaderCallback.
		if (!OpenCVLoader.initDebug())
		{
			Log.d("OPENCV", "Internal OpenCV library not found. Using OpenCV Manager for " +
					"initialization");
			OpenCVLoader
					.initAsync("3.4.3", this, openCvLoaderCallback);
		}
		else
		{
			Log.d("OPENCV", "OpenCV library found inside package. Using it!");
			// Status 0 is the success case the callback's switch handles.
			openCvLoaderCallback.onManagerConnected(0);
		}
		
		if ((AuthManager.isStandardUser() || !AuthManager.isFreePlan()))
		{
			AdView abv = (AdView) findViewById(R.id.adBannerViewSave);
			if (abv != null)
				abv.setVisibility(View.GONE);
		}
		
		if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && adManager != null)
		{
			adManager.resume();
		}
		
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putLong("PROJETO", projeto.id);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// The dialog is dismissed so it does not outlive this window; init shows it again for a
		// task still running.
		if (saveTask != null)
		{
			dismissProgressDialog();
		}
		return saveTask;
	}
	
	public BaseLoaderCallback
			openCvLoaderCallback =
			new BaseLoaderCallback(SaveActivity.this)
			{
				@Override
				public void onManagerConnected(int status)
				{
					switch (status)
					{
						case 0:
						{
							Log.i("OPENCV", "OpenCV loaded successfully");
							
							init();
							
							dismissDialog();
						}
						break;
						default:
						{
							// Any other status is recorded to Crashlytics, a toast is shown and
							// the activity finishes before the base handler runs.
							Log.i("OPENCV", "OpenCV FAILED successfully " + status);
							FirebaseCrashlytics.getInstance().recordException(new Exception("SEM OPENCV: " + status));
							Toast.makeText(SaveActivity.this,
									R.string.generic_exception,
									Toast.LENGTH_LONG).show();
							finish();
							super.onManagerConnected(status);
						}
						break;
					}
				}
			};
	
	public AppUtils.Callback saveOptionsCallback =
			new AppUtils.Callback()
			{
				@Override
				public void onDone()
				{
					startActivityForResult(new Intent(SaveActivity.this,
							SaveOptionsActivity.class), 1);
				}
			};
	
	/**
	 * True when width x height at 30 fps is accepted by the first H.264 encoder on API 21+, or
	 * fits within the camcorder's high-quality frame size before that.
	 */
	boolean isSupported(int width, int height)
	{
		boolean isSupported;
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			ArrayList<MediaCodecInfo> mediaCodecList = MySequenceEncoder.findEncoders(false);
			
			if(mediaCodecList.size() <= 0) {
				mediaCodecList = MySequenceEncoder.findEncoders(true);
			}
			
			MediaCodecInfo mediaCodecInfo = mediaCodecList.get(0);
			VideoCapabilities videoLengthRange =
					mediaCodecInfo
					.getCapabilitiesForType("video/avc")
							.getVideoCapabilities();
			
			isSupported =
					videoLengthRange
							.areSizeAndRateSupported(width, height, 30);
			
		}
		else
		{
			CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			isSupported =
					width <= camcorderProfile.videoFrameWidth &&
							height <= camcorderProfile.videoFrameHeight;
		}
		
		return isSupported;
	}
	
	/**
	 * Derives effectiveDuration, repeatCount and segmentCount from frameDuration, the audio trim
	 * and overlay length, then shows loop count and total seconds. It may call
	 * seekTempo.setProgress, whose listener sets frameDuration and calls this method again; the
	 * nested call updates the same fields before the outer one continues.
	 */
	public static void recalculateSaveDuration(SaveActivity sa)
	{
		int effectiveDuration = sa.frameDuration;
		
		sa.effectiveDuration = effectiveDuration;
		boolean calculatedLoopCount = false;
		
		sa.segmentCount = 1;
		
		if (sa.matchAudio)
		{
			try
			{
				if (sa.projeto.audio != null && !calculatedLoopCount)
					{
					// Trimmed audio length; zero makes the integer divisions below throw
					// ArithmeticException, which the catch records.
					int audioDuration = sa.projeto.audioLength - sa.projeto.startOffset;
					// Audio shorter than one pass: the frame duration snaps to a whole multiple of
					// the audio, the lower one unless the next is strictly closer and at most
					// 10000. For frame 5000 and audio 2000, 4000 and 6000 are equally far, so
					// progress becomes 6000 and frameDuration 4000.
					if (audioDuration < effectiveDuration)
					{
						sa.repeatCount = 1;
						int intAudioIntegerDurItensProjeto =
								effectiveDuration / audioDuration * audioDuration;
						int intAudioPlus1IntegerDuration =
								intAudioIntegerDurItensProjeto +
										audioDuration;
						int diffAudioOneRepeat = effectiveDuration -
								intAudioIntegerDurItensProjeto;
						int diffAudioExceedPlusOneRepeat =
								intAudioPlus1IntegerDuration -
										effectiveDuration;
						if (diffAudioOneRepeat > diffAudioExceedPlusOneRepeat &&
								intAudioPlus1IntegerDuration <= 10000)
							sa.seekTempo.setProgress(10000 -
									intAudioPlus1IntegerDuration);
						else
							sa.seekTempo.setProgress(10000 -
									intAudioIntegerDurItensProjeto);
						calculatedLoopCount = true;
					}
					if (!calculatedLoopCount)
					{
						// Audio at least one pass long: s passes would cover it. For audio 12000
						// and frame 5000, s is 3 and the remainder 2000 exceeds 3, so each pass
						// becomes 4000 ms, repeatCount 3 and effectiveDuration 12000.
						int s = (int) Math.ceil((double) audioDuration /
								(double) effectiveDuration);
						if (audioDuration % sa.frameDuration > s)
						{
							sa.repeatCount = s;
							int effectiveAudioEncodeLength =
									audioDuration / sa.repeatCount;
							sa.repeatCount += effectiveAudioEncodeLength > 10000 ? 1 : 0;
							// One more pass if a pass would exceed 10000 ms, one fewer if it would
							// be under 1000, moving it toward the bar's range.
							sa.repeatCount -= effectiveAudioEncodeLength < 1000 ? 1 : 0;
							effectiveAudioEncodeLength = audioDuration / sa.repeatCount;
							sa.effectiveDuration = sa.repeatCount * effectiveAudioEncodeLength;
							
							sa.seekTempo.setProgress(10000 - effectiveAudioEncodeLength);
						}
						else
						{
							// The frame duration stays and whole passes cover the audio; audio
							// 10000 with frame 5000 gives 2 repeats and 10000 ms.
							sa.repeatCount = audioDuration / sa.frameDuration;
							sa.effectiveDuration = sa.repeatCount * sa.frameDuration;
						}
					}
				}
			}
			catch (ArithmeticException e)
			{
				// Audio and trim go to Crashlytics as keys; the counts keep whatever was set
				// before the exception.
				Audio audioA = sa.projeto.audio;
				FirebaseCrashlytics.getInstance().setCustomKey("AUDIO", audioA == null ? null :
						audioA.toString());
				FirebaseCrashlytics.getInstance()
						.setCustomKey("TRIM", sa.projeto.startOffset + " - " + sa.projeto.audioLength);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		else
		{
			sa.repeatCount = 1;
		}
		
		// Overlays longer than the effective length get ceil(maxOverlay / frame) segments; the
		// audio branch's formula reduces to the same ratio, so 7000 over 3000 gives 3.
		if (sa.maxOverlayDuration > 0)
		{
			if (sa.effectiveDuration < sa.maxOverlayDuration)
			{
				if (!sa.matchAudio)
					sa.segmentCount =
							(int) Math.ceil((float) sa.maxOverlayDuration / sa.frameDuration);
				else
				{
					sa.segmentCount =
							(int) Math.ceil((float) sa.maxOverlayDuration /
									(float) sa.effectiveDuration *
									((float) sa.effectiveDuration / (float) sa.frameDuration));
				}
				sa.repeatCount = 1;
				
			}
			else
			{
				if (sa.matchAudio)
				{
					// Searches upward from the smallest segment count covering the overlays for
					// one whose remainder is no larger than single frames leave. For effective
					// 10000, frame 3000 and overlays 4000, 2 segments leave 4000 and 3 leave 1000,
					// so segmentCount is 3 and repeatCount 1.
					sa.segmentCount = Math.max(1, sa.effectiveDuration / sa.frameDuration);
					sa.repeatCount = 1;
					
					int segment = (int)Math
							.ceil((float) sa.maxOverlayDuration / sa.frameDuration);
					
					// smallest segment count that splits the duration no worse than single frames do
					while (sa.effectiveDuration >= segment * sa.frameDuration)
					{
						int resto = sa.effectiveDuration % sa.frameDuration;
						int restoSegment =
								sa.effectiveDuration %
										(segment * sa.frameDuration);
						if (restoSegment <= resto)
						{
							sa.repeatCount = sa.effectiveDuration / (segment * sa.frameDuration);
							sa.segmentCount = segment;
							break;
						}
						segment++;
					}
				}
				else
				{
					sa.segmentCount = 1;
					sa.repeatCount = 1;
					
				}
			}
		}
		
		// Total is loops x frame x segments x repeats / 1000, so 2 loops of 3 repeats of 4000 ms
		// shows 24.
		int lc = sa.seekLoop.getProgress() + 1;
		
		float totalSeconds =
				((float) (lc * sa.frameDuration * sa.segmentCount *
						sa.repeatCount)) / 1000;
		sa.txLoopCount.setText("" + lc + "X");
		sa.txTempoTotal.setText(sa.numberFormat.format(totalSeconds) + " " + sa.getResources()
				.getString(R.string.salvar_tempo_segundos));
	}
	
	/**
	 * The save task's listener: the task reaches this activity through it.
	 */
	public abstract class Listener implements VideoSaveTask.SaveListener
	{
		public final SaveActivity activity = SaveActivity.this;
		public boolean showAd;
	}
	
	/**
	 * Progress dialog views, held weakly and set in showProgressDialog.
	 */
	public WeakReference<ProgressBar> barRef;
	public WeakReference<TextView> textRef;
	public WeakReference<TextView> titleRef;
	
	/**
	 * Posts a SaveProgressUpdater to the UI thread, so it can be called from any thread.
	 */
	public static void updateProgressOnUi(SaveActivity sa, String text, int progress)
	{
		sa.runOnUiThread(new SaveProgressUpdater(sa,
				text, progress));
	}
	
	/**
	 * Clears saving and closes the progress dialog, then posts SaveCompleteRunnable with the
	 * message and lets outside touches finish the activity again.
	 */
	public static void finishSaveWithMessage(SaveActivity sa, String s)
	{
		sa.saving = false;
		
		sa.dismissProgressDialog();
		
		Log.e("INFO", "dismissSaveDialog: " + s);
		
		sa.runOnUiThread(new SaveCompleteRunnable(sa, s));
		
		sa.setFinishOnTouchOutside(true);
	}
	
	/**
	 * The first call builds a non-cancelable dialog with title, percent text, an indeterminate
	 * bar, a cancel button and, for free-plan users with a loaded native ad, the ad view. Later
	 * calls just show the cached dialog.
	 */
	public void showProgressDialog()
	{
		if (progressDialog == null)
		{
			AlertDialog.Builder builder =
					new AlertDialog.Builder(SaveActivity.this,
							R.style.MyDialogStyle);
			builder.setCancelable(false);
			RelativeLayout progressView = (RelativeLayout) RelativeLayout
					.inflate(SaveActivity.this, R.layout.save_progress, null);
			
			titleRef = new WeakReference<>(progressView.findViewById(R.id.saveProgressTitle));
			
			String title = getString(isGif ? R.string.save_msg_gerando_gif :
					R.string.save_msg_gerando_video)
					+ " (" + getString(R.string.save_msg_preprarando_gif) + ")";
			
			titleRef.get().setText(title);
			
			// The plan check runs first, and init creates adManager for exactly this plan
			// condition.
			if ((!AuthManager.isStandardUser() && AuthManager.isFreePlan()) &&
					adManager.hasNativeAd())
			{
				if (nativeAdView != null)
				{
					nativeAdView.destroy();
				}
				
				NativeAdView adView =
						(NativeAdView) progressView.findViewById(R.id
								.unified_native_ad_view);
				adView.setMediaView((MediaView) progressView.findViewById(R.id.ad_media));
				adView.setHeadlineView(progressView.findViewById(R.id.ad_headline));
				adView.setBodyView(progressView.findViewById(R.id.ad_body));
				adView.setCallToActionView(progressView.findViewById(R.id.ad_call_to_action));
				adView.setIconView(progressView.findViewById(R.id.ad_app_icon));
				adView.setStarRatingView(progressView.findViewById(R.id.ad_stars));
				adView.setAdvertiserView(progressView.findViewById(R.id.ad_advertiser));
				
				nativeAdView = adView;
				
				NativeAdManager.populateNativeAdView(adManager.getNativeAd(),
						nativeAdView);
				
				// The ad card's height is switched to wrap its content.
				FrameLayout m = (CardView) progressView.findViewById(R.id
						.ad_unified_content_and_installation_transparent);
				RelativeLayout.LayoutParams siblingLp =
						(RelativeLayout.LayoutParams) m.getLayoutParams();
				siblingLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				m.setLayoutParams(siblingLp);
				m.invalidate();
			}
			
			Button btSaveCancel = progressView.findViewById(R.id.btSaveCancel);
			btSaveCancel.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							// Has no effect before a task exists.
							if (saveTask != null)
							{
								saveTask.notifyOnCancel = true;
								saveTask.cancel(true);
							}
						}
					});
			
			builder.setView(progressView);
			progressDialog = builder.create();
			progressDialog.setCanceledOnTouchOutside(false);
			// Not touch-modal, so outside touches reach the window behind; the screen stays on
			// during the export.
			progressDialog.getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			progressDialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.
					FLAG_KEEP_SCREEN_ON);
			
			textRef = new WeakReference<>(progressView.findViewById(R.id.saveProgressText));
			
			TextView _textRef = textRef.get();
			_textRef.setText("0%");
			
			barRef = new WeakReference<>(progressView.findViewById(R.id.saveProgressBar));
			
			ProgressBar bRef = barRef.get();
			bRef.setIndeterminate(true);
			bRef.setProgress(0);
			bRef.setMax(100);
		}
		progressDialog.show();
	}
	
	public void dismissProgressDialog()
	{
		// Skipped once the activity is finishing or destroyed, when the dialog's window may
		// already be gone.
		if (isDestroyed() || isFinishing())
		{
			return;
		}
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Registers the exported file with MediaStore and returns the new row's Uri, or null if
	 * anything throws, after logging to Crashlytics. The extension argument is stored as the MIME
	 * type.
	 */
	public final Uri addToMediaStore(Uri fileLocation, String extension)
	{
		
		try
		{
			
			Uri fileUri;
			
			ContentValues values = new ContentValues(5);
			values.put(MediaStore.Files.FileColumns.TITLE, projeto.name);
			values.put(MediaStore.Files.FileColumns.MIME_TYPE, extension);
			// Frame x loops x repeats x segments, so 4000 x 1 x 3 x 1 gives 12000 ms.
			values.put(MediaStore.Video.Media.DURATION,
					frameDuration * loopCount *
							repeatCount * segmentCount);
			
			// From Android 10 the file goes under Movies/ or Pictures/ plus the app folder through
			// RELATIVE_PATH; earlier versions record the path in DATA.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				String folder = getResources().getString(R.string.videos_folder);
				String relativeLocation = "Movies/";
				if (isGif)
				{
					folder = getResources().getString(R.string.gifs_folder);
					relativeLocation = "Pictures/";
				}
				
				values.put(MediaStore.Video.Media.RELATIVE_PATH, relativeLocation + folder);
				
			}
			else
			{
				values.put(MediaStore.Video.Media.DATA, fileLocation.getPath());
			}
			
			values.put(MediaStore.Video.Media.TAGS, "ELTARA");
			// The project name plus the output file's extension, taken from its last dot, such as
			// ".mp4".
			values.put(MediaStore.Files.FileColumns.DISPLAY_NAME,
					projeto.name +
							outputFile.getAbsolutePath().substring(
									outputFile.getAbsolutePath().lastIndexOf(".")));
			
			// GIFs go to the Images collection and videos to Video, on the primary external volume
			// from Android 10.
			String volName =
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.VOLUME_EXTERNAL_PRIMARY
							:
					MediaStore.VOLUME_EXTERNAL;
			
			Uri basePath;
			if (isGif)
				basePath = MediaStore.Images.Media.getContentUri(volName);
			else
				basePath = MediaStore.Video.Media.getContentUri(volName);
			fileUri = getContentResolver().insert(basePath, values);
			
			return fileUri;
			
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Starts the export: the task gets frameDuration as animationDuration, the chosen size,
	 * segmentCount as its loopCount and logoBitmap as backgroundBitmap when a watermark is needed.
	 * Both buttons stay disabled until case 43 re-enables them.
	 */
	public final void startSaveTask(boolean watermark, boolean isGif)
	{
		setFinishOnTouchOutside(false);
		saving = true;
		this.isGif = isGif;
		
		saveTask = new VideoSaveTask(this, projeto, projeto.name, isGif);
		saveTask.animationDuration = frameDuration;
		
		float w = videoWidth;
		float h = videoHeight;
		
		saveTask.width = (int) w;
		saveTask.height = (int) h;
		saveTask.loopCount = segmentCount;
		
		// Forwards progress through updateProgressOnUi and completion through
		// finishSaveWithMessage.
		saveTask.listener =
				new Listener()
				{
					
					
					@Override
					public void onNotify(String notification, int progress)
					{
						SaveActivity.updateProgressOnUi(SaveActivity.this,
								notification, progress);
					}
					
					@Override
					public void onFinish(String message)
					{
						SaveActivity.finishSaveWithMessage(SaveActivity.this,
								message);
					}
				};
		
		if (watermark)
			saveTask.backgroundBitmap = logoBitmap;
		
		saveTask.execute();
		
		btSave.setEnabled(false);
		btRemoveLogo.setEnabled(false);
	}
}
