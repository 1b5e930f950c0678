/*
 * Lets the user tune five camera-motion effects on a project image and saves them to the project's
 * database rows. Each effect has an EffectParams holding its intensity and speed. The effect
 * thumbnails choose which one the two sliders edit, and each slider change runs through
 * onProgressChanged into updateEffectValues, which turns the values into fields of the shared
 * TransformConfig. onResume runs a 30 fps frame timer over a blurred copy of the project bitmap,
 * presumably to preview the result. On confirm, an effect is kept only if both of its derived
 * fields are nonzero. Free-plan users picking a paid effect are sent to the payment dialog
 * instead. Otherwise, old motion rows are replaced and the camera distance is written.
 */
package br.com.eltara;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import app.core.BaseActivity;
import app.core.FrameCaptureTimer;
import app.billing.AuthManager;
import app.billing.BillingManager;
import app.preview.TransformConfig;
import app.media.VideoFileUtils;
import app.model2.AnimationType;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.ProjectMotionDao;
import app.imaging.BitmapBlurHelper;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.CallToPaymentDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talranix.eltara.core.beans.ProjectMotionEffect;
import com.talranix.eltara.core.beans.Projeto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({ "unchecked" })
public class CameraFXActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {

	// Effects that free-plan, non-standard users cannot save; onClickConfirm checks the chosen
	// effects against this list, and onResume marks their groups with the plan logo.
	public static final List<AnimationType> paidEffects = new ArrayList<AnimationType>();

	static {
		paidEffects.add(AnimationType.SHAKE);
		paidEffects.add(AnimationType.ROTATION);
		paidEffects.add(AnimationType.ZOOM);
	}

	public Projeto project;

	public TransformConfig motionValues;

	@BindView(R.id.imageCameraFX) public ImageView imageCameraFX;

	@BindView(R.id.tv_translatex) public TextView tvTransX;

	@BindView(R.id.tv_translatey) public TextView tvTransY;

	@BindView(R.id.tv_zoom) public TextView tvZoom;

	@BindView(R.id.tv_rotation) public TextView tvRotation;

	@BindView(R.id.tv_shake) public TextView tvShake;

	@BindView(R.id.iv_reset_values) public ImageView ivResetValues;

	public TextView selectedLabel;

	public ImageView selectedIcon;

	@BindView(R.id.seekbarAnimateIntensity)
    public SeekBar seekbarAnimateIntensity;

	@BindView(R.id.seekbarAnimateSpeed) public SeekBar seekbarAnimateSpeed;

	@BindView(R.id.tv_intensity_effect) public TextView tvIntensityAmount;

	@BindView(R.id.tv_speed_effect) public TextView tvSpeedAmount;

	@BindView(R.id.btRestoreEffectValues) public ViewGroup btRestoreEffectValues;

	@BindView(R.id.distance_seekbar) public SeekBar seekDistance;

	@BindView(R.id.distance_value_label) public TextView distanceLabel;

	@BindView(R.id.bullet_animation_rotation) public ImageView bulletRotation;

	@BindView(R.id.bullet_animation_shake) public ImageView bulletShake;

	@BindView(R.id.bullet_animation_zoom) public ImageView bulletZoom;

	@BindView(R.id.bullet_animation_translatex) public ImageView bulletTransX;

	@BindView(R.id.bullet_animation_translatey) public ImageView bulletTransY;

	public long cameraDistance = 0;



	public CountDownTimer animationTimer;

	// Each effect's thumbnail view id is stored with it so onCreate can reselect the saved effect
	// through findViewById. Zoom defaults its intensity to 50 because 50 is its neutral midpoint.
	public EffectParams rotationParams = new EffectParams(R.id.thumb_rotation_effect, 0, 0);

	public EffectParams shakeParams = new EffectParams(R.id.thumb_shake_effect, 0, 0);

	public EffectParams zoomParams = new EffectParams(R.id.thumb_zoom_effect, 50, 0);

	public EffectParams transXParams = new EffectParams(R.id.thumb_translatex_effect, 0, 0);

	public EffectParams transYParams = new EffectParams(R.id.thumb_translatey_effect, 0, 0);

	// currentEffect and selectedParams must always refer to the same effect, since
	// updateEffectValues switches on one and reads the other. onClickAnimation changes them
	// together.
	public AnimationType currentEffect = AnimationType.TRANSX;

	public EffectParams selectedParams = transXParams;

	// Serializable so each instance can be stored in the saved-state Bundle. The default values
	// stay fixed, while intensity and speed follow the sliders.
	public static class EffectParams implements Serializable {
		public int thumbId;

		public int defaultIntensity;
		public int defaultSpeed;

		public int intensity;
		public int speed;

		public EffectParams(int thumbId, int defaultIntensity, int defaultSpeed) {

			this.thumbId = thumbId;

			this.defaultIntensity = defaultIntensity;
			this.defaultSpeed = defaultSpeed;

			this.intensity = defaultIntensity;
			this.speed = defaultSpeed;
		}

		public boolean isIntensityDefault() {
			return defaultIntensity == intensity;
		}

		public boolean isSpeedDefault() {
			return defaultSpeed == speed;
		}
	}

	// Writes the selected effect's values into motionValues, with two fields per effect: one
	// scaled from intensity and one equal to 1/speed. It also hides that effect's bullet when both
	// values are at their defaults. A speed of 0 gives 1f/0, which in float arithmetic is positive
	// infinity, not an exception.
	public final void updateEffectValues() {

		// an effect with both values left at their defaults falls back to the default values
		boolean isDefault = (selectedParams.isIntensityDefault() && selectedParams.isSpeedDefault());

		int intensity = selectedParams.intensity;
		int speed = selectedParams.speed;

		if (isDefault) {
			intensity = selectedParams.defaultIntensity;
			speed = selectedParams.defaultSpeed;
		}

		// Turns the signed slider offset into a scale: with a seek max of 200, a distance of 50
		// becomes 50/100 = 0.5.
		float distance = cameraDistance / ((float) seekDistance.getMax() / 2);

		motionValues.baseScale = distance;

		switch (currentEffect) {
			case TRANSX: {
				setBulletVisible(bulletTransX, isDefault);

				// Example: intensity 40 gives 0.15*40/100 = 0.06; speed 2 gives alpha 0.5.
				motionValues.zoom = 0.15f * intensity / 100f;
				motionValues.alpha = 1f / speed;
				break;
			}

			case TRANSY: {
				setBulletVisible(bulletTransY, isDefault);

				motionValues.depth = 0.15f * intensity / 100f;
				motionValues.opacity = 1f / speed;
				break;
			}

			case ROTATION: {

				setBulletVisible(bulletRotation, isDefault);

				// Truncated to int, so intensities below 7 give skewX 0, and confirm will not save
				// the rotation effect.
				motionValues.skewX = (int) (0.15f * intensity);
				motionValues.skewY = 1f / speed;
				break;
			}

			case ZOOM: {

				setBulletVisible(bulletZoom, isDefault);

				// Maps intensity 0..100 onto -0.25..0.25 around 50; for example, 100 gives 0.25,
				// and 50 gives 0, so zoom left at its default is not saved.
				motionValues.pivotY = 0.25f * (intensity - 50) / 50f;
				motionValues.pivotZ = 1f / speed;
				break;
			}

			case SHAKE: {

				setBulletVisible(bulletShake, isDefault);

				motionValues.scaleX = 0.1f * intensity / 100f;
				motionValues.scaleY = 1f / speed;
				break;
			}

		}
	}

    // The restore button is disabled and dimmed only while both of the selected effect's values
    // equal their defaults.
    public final void updateRestoreButton() {

        if (selectedParams.isSpeedDefault() && selectedParams.isIntensityDefault()) {
			btRestoreEffectValues.setEnabled(false);
			ivResetValues.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.padraoClaro, null));
		} else {
			btRestoreEffectValues.setEnabled(true);
			ivResetValues.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.pure_white, null));
		}
    }

	// The flag means hidden, so passing true makes the bullet invisible. Callers pass "is at
	// default", which shows the bullet only for changed effects.
	public final void setBulletVisible(ImageView bullet, boolean hidden) {
		if (hidden) {
			bullet.setVisibility(View.INVISIBLE);
		} else {
			bullet.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the caller nothing was saved; only onClickConfirm sets RESULT_OK.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the same "id_projeto" key that onCreate reads, together with each effect's
		// parameters and the slider distance, so a recreated activity restores them instead of
		// reloading from the database.
		outState.putLong("id_projeto", project.id);

		outState.putSerializable("CURRENT_EFFECT", currentEffect);

		outState.putSerializable("CURRENT_ZOOM_PARAMS", zoomParams);
		outState.putSerializable("CURRENT_ROTATION_PARAMS", rotationParams);
		outState.putSerializable("CURRENT_TRANS_X_PARAMS", transXParams);
		outState.putSerializable("CURRENT_TRANS_Y_PARAMS", transYParams);
		outState.putSerializable("CURRENT_SHAKE_PARAMS", shakeParams);

		outState.putLong("CURRENT_CAMERA_DISTANCE", cameraDistance);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_fx);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Views must be bound before the listeners below are attached, because the @BindView
		// fields are null until then.
		ButterKnife.bind( this, getWindow().getDecorView() );
		DatabaseHelper.init(this);

		seekbarAnimateSpeed.setOnSeekBarChangeListener(this);

		seekbarAnimateIntensity.setOnSeekBarChangeListener(this);

		seekDistance.setOnSeekBarChangeListener(this);

		long idProject = getLongArg("id_projeto", savedInstanceState);
		project = ProjectDao.getProject(DatabaseHelper.getInstance(), idProject);
		project.loadImageBounds();
		int imageWidth = project.imageWidth;
		project.loadImageBounds();
		// The bitmap is loaded with its longer side capped at 800; for example, 1920x1080 loads at
		// 800, while 600x900 uses 600.
		int maxSide;
		if (imageWidth > project.imageHeight) {
			project.loadImageBounds();
			maxSide = Math.min(800, project.imageWidth);
			project.loadImageBounds();
		} else {
			project.loadImageBounds();
			maxSide = Math.min(800, project.imageHeight);
			project.loadImageBounds();
		}
		project.loadScaledBitmap(maxSide);
		project.loadImageBounds();
		float ow = project.imageWidth;
		project.loadImageBounds();
		float oh = project.imageHeight;
		// motionValues is built from the loaded image size and is then shared by
		// updateEffectValues, the preview timer and confirm.
		motionValues = new TransformConfig(ow, oh);
		imageCameraFX.setImageBitmap(project.bitmap);

		// After recreation, each effect's values come from the Bundle, and the selected params are
		// matched to the saved current effect.
		if (savedInstanceState != null) {
			currentEffect = (AnimationType) getSerializableArg("CURRENT_EFFECT", savedInstanceState);

			zoomParams = (EffectParams) getSerializableArg("CURRENT_ZOOM_PARAMS", savedInstanceState);
			rotationParams = (EffectParams) getSerializableArg("CURRENT_ROTATION_PARAMS", savedInstanceState);
			transXParams = (EffectParams) getSerializableArg("CURRENT_TRANS_X_PARAMS", savedInstanceState);
			transYParams = (EffectParams) getSerializableArg("CURRENT_TRANS_Y_PARAMS", savedInstanceState);
			shakeParams = (EffectParams) getSerializableArg("CURRENT_SHAKE_PARAMS", savedInstanceState);

			cameraDistance = getLongArg("CURRENT_CAMERA_DISTANCE", savedInstanceState);

			selectedParams = paramsFor(currentEffect);

		} else {
			// On a fresh start, the stored motion effects fill motionValues and the EffectParams.
			// The project's zoom (a scale like baseScale) is turned back into a slider offset, for
			// example 0.5 * 100 = 50 with a max of 200.
			ProjectMotionDao.applyMotionEffects( motionValues, project );

			cameraDistance = (long) (project.zoom * (seekDistance.getMax() / 2));

			EffectParams view = null;

			// Each stored effect overwrites its matching params, and the last one in the list
			// becomes the selected effect. With no stored effects, translate X stays selected.
			for (ProjectMotionEffect effect : project.motionEffects) {
				int intensity = effect.intensity;
				int speed = effect.speed;

				view = paramsFor(AnimationType.valueOf(effect.name));
				view.intensity = intensity;
				view.speed = speed;
			}
			if (view != null) {
				selectedParams = view;
			}
		}

		setSupportActionBar(findViewById(R.id.menuBar));

			ActionBar ab = getSupportActionBar();
			if (ab != null)
				getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Reuses the click handler to highlight the chosen thumbnail and load its values into the
		// sliders.
		onClickAnimation(findViewById(selectedParams.thumbId));

		// Sets up the bullet of every effect, not only the selected one, so each changed effect
		// shows its marker.
		setBulletVisible(bulletShake, shakeParams.isSpeedDefault()
          && shakeParams.isIntensityDefault());
		setBulletVisible(bulletZoom, zoomParams.isSpeedDefault()
          && zoomParams.isIntensityDefault());
		setBulletVisible(bulletTransY, transYParams.isSpeedDefault()
          && transYParams.isIntensityDefault());
		setBulletVisible(bulletTransX, transXParams.isSpeedDefault()
          && transXParams.isIntensityDefault());
		setBulletVisible(bulletRotation, rotationParams.isSpeedDefault()
          && rotationParams.isIntensityDefault());

		int distanceMax = seekDistance.getMax() / 2;
		// Inverse of the distance mapping: with a max of 200 and baseScale 0.5, progress is
		// 100*0.5+100 = 150.
		seekDistance.setProgress((int) ((distanceMax * motionValues.baseScale) + distanceMax));
	}

	@OnClick
    public void onClickAnimation(View view) {

		// An unknown view id leaves the current selection unchanged, but still reloads the sliders
		// from it.
		switch (view.getId())
		{
			case R.id.thumb_rotation_effect:

				currentEffect = AnimationType.ROTATION;
				selectedParams = rotationParams;
				selectEffectLabel(tvRotation, (ImageView) view);
				break;

			case R.id.thumb_shake_effect:

				currentEffect = AnimationType.SHAKE;
				selectedParams = shakeParams;
				selectEffectLabel(tvShake, (ImageView) view);
				break;

			case R.id.thumb_translatex_effect:

				currentEffect = AnimationType.TRANSX;
				selectedParams = transXParams;
				selectEffectLabel(tvTransX, (ImageView) view);
				break;

			case R.id.thumb_translatey_effect:

				currentEffect = AnimationType.TRANSY;
				selectedParams = transYParams;
				selectEffectLabel(tvTransY, (ImageView) view);
				break;

			case R.id.thumb_zoom_effect:

				currentEffect = AnimationType.ZOOM;
				selectedParams = zoomParams;
				selectEffectLabel(tvZoom, (ImageView) view);
				break;

			default:
				break;
		}

		// setProgress can call onProgressChanged, which writes these same values back into
		// selectedParams and refreshes motionValues and labels.
		seekbarAnimateIntensity.setProgress(selectedParams.intensity);
		seekbarAnimateSpeed.setProgress(selectedParams.speed);

		updateRestoreButton();
	}

	// Returns the previously highlighted label and icon to white and normal weight, then
	// highlights the new pair and remembers them for the next call.
	public final void selectEffectLabel(TextView label, ImageView icon) {
		if (selectedIcon != null) {
			selectedIcon.setColorFilter(Color.WHITE);
		}
		if (selectedLabel != null) {
			selectedLabel.setTextColor(Color.WHITE);
			selectedLabel.setTypeface(null, Typeface.NORMAL);
		}

		label.setTypeface(null, Typeface.BOLD);
		label.setTextColor(VideoFileUtils.getColorCompat(this, R.color.padraoDestaque));
		icon.setColorFilter(VideoFileUtils.getColorCompat(this, R.color.padraoDestaque));

		selectedLabel = label;
		selectedIcon = icon;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The duration is in milliseconds at 30 fps: for example, 3000 ms gives 90 frames with a
		// 33.3 ms delay, passed to the timer as 33.
		float duration = (float) project.duration;

		float frameRate = 30.0f;
		float frameDelay = 1000 / frameRate;
		final float frameCount = frameRate * duration / 1000f;

		// Cancelled first so that resuming again never leaves two timers drawing at once.
		if (animationTimer != null) {
			animationTimer.cancel();
		}

		final Bitmap source = project.bitmap;

		// The blurred copy is duplicated as mutable because a Canvas can only draw into a mutable
		// bitmap.
		Bitmap sampleBitmap = BitmapBlurHelper.blur(this, source, 25.0f, 1.0f);

		Bitmap outputBitmap = sampleBitmap.copy(sampleBitmap.getConfig(), true);
		Canvas canvas = new Canvas(outputBitmap);
		Paint paint = new Paint();

		animationTimer = new FrameCaptureTimer(this, (int) duration, (int) frameDelay, duration,
          frameDelay, source, frameCount, canvas, sampleBitmap, paint, outputBitmap);
		animationTimer.start();

		ViewGroup group_rotation = findViewById(R.id.group_rotation);
		ViewGroup group_shake = findViewById(R.id.group_shake);
		ViewGroup group_zoom = findViewById(R.id.group_zoom);
		// The plan logo on the paid effect groups shows only for users who are not standard and
		// are on the free plan, the same condition that blocks saving them.
		boolean showIcon = AuthManager.isStandardUser() ? false : AuthManager.isFreePlan();
		setGroupLogoVisible( group_rotation, showIcon );
		setGroupLogoVisible( group_shake, showIcon );
		setGroupLogoVisible( group_zoom, showIcon );
	}

	public final void setGroupLogoVisible( ViewGroup group, boolean visible ) {
		ImageView icon = group.findViewById(R.id.ic_logo_plan);
		if( visible )
			icon.setVisibility(View.VISIBLE );
		else
			icon.setVisibility(View.GONE );
	}

	@Override
	public void onDestroy() {

		if (animationTimer != null) {
			animationTimer.cancel();
		}

		super.onDestroy();
	}

	@OnClick
    public void onClickBack(View view) {
		onBackPressed();
	}

	// Puts the selected effect's sliders back to its default values.
	public void onClickRestoreValues() {
		// Changing the sliders here triggers onProgressChanged too; the explicit calls below make
		// sure motionValues and the button are updated even if the progress did not change.
		selectedParams.intensity = selectedParams.defaultIntensity;
		selectedParams.speed = selectedParams.defaultSpeed;
		seekbarAnimateIntensity.setProgress(selectedParams.intensity);
		seekbarAnimateSpeed.setProgress(selectedParams.speed);
		updateEffectValues();
		updateRestoreButton();
	}

	@OnClick
    public void onClickConfirm(View view) {
		// An effect is queued only if both of its derived fields are nonzero. For example,
		// intensity 0 gives 0, and zoom at 50 gives pivotY 0, so those effects are skipped.
		List<ProjectMotionEffect> insertMotions = new ArrayList<ProjectMotionEffect>();

		if (motionValues.getZoom() != 0 && motionValues.getAlpha() != 0) {
			insertMotions.add(buildMotionEffect(AnimationType.TRANSX));
		}

		if (motionValues.getDepth() != 0 && motionValues.getOpacity() != 0) {
			insertMotions.add(buildMotionEffect(AnimationType.TRANSY));
		}

		if (motionValues.getSkewX() != 0 && motionValues.getSkewY() != 0) {
			insertMotions.add(buildMotionEffect(AnimationType.ROTATION));
		}

		if (motionValues.getScaleX() != 0 && motionValues.getScaleY() != 0) {
			insertMotions.add(buildMotionEffect(AnimationType.SHAKE));
		}

		if (motionValues.getPivotY() != 0 && motionValues.getPivotZ() != 0) {
			insertMotions.add(buildMotionEffect(AnimationType.ZOOM));
		}

		boolean hasPaidMotion = false;

		// Only free-plan users who are not standard can hit the paywall; when it triggers, nothing
		// is saved and the activity stays open.
		if(AuthManager.isStandardUser() || !AuthManager.isFreePlan()) {
			hasPaidMotion = false;
		} else {
			for (ProjectMotionEffect effect : insertMotions) {
				if (paidEffects.contains(AnimationType.valueOf(effect.name))) {
					hasPaidMotion = true;
					break;
				}
			}
		}

		if (hasPaidMotion) {
			BillingManager.showPaymentDialog(this, CallToPaymentDialog.PaymentPlan.STANDARD);
			return;
		}

		// Each existing row for the project is deleted through its own single-id list before the
		// new set is inserted, so the table ends up with only the queued effects.
		ProjectMotionDao motionDao = ProjectMotionDao.getInstance();
		List<ProjectMotionEffect> existingMotions = motionDao.findByProjectId(project.id);

		// remove the effects saved before for this project
		for (ProjectMotionEffect currentMotion : existingMotions) {
			ProjectMotionDao dao = ProjectMotionDao.getInstance();
			long motionId = currentMotion.id;
			synchronized (dao) {
				CopyOnWriteArrayList<Long> motionIds = new CopyOnWriteArrayList<>();
				motionIds.add(Long.valueOf(motionId));
				dao.deleteByIds(motionIds);
			}
		}

		// Rows are inserted directly into tb_proj_motion, and each effect's id is set from the
		// insert result.
		for (ProjectMotionEffect effect : insertMotions) {
			ProjectMotionDao dao = ProjectMotionDao.getInstance();
			synchronized (dao) {
				SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("id_projeto", Long.valueOf(effect.timestamp));
				values.put("motion_type", effect.name);
				values.put("intensity", Integer.valueOf(effect.intensity));
				values.put("speed", Integer.valueOf(effect.speed));
				effect.id = db.insert("tb_proj_motion", null, values);
			}
		}

		// The project's in-memory list is replaced with what was just read back from the database.
		List<ProjectMotionEffect> savedMotions = motionDao.findByProjectId(project.id);
		project.motionEffects.clear();
		project.motionEffects.addAll(savedMotions);

		SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance();
		// Stored as the scaled float, not the slider offset: an offset of -50 with a max of 200
		// becomes -0.5.
		float scaledCameraDistance = cameraDistance / ((float) seekDistance.getMax() / 2);
		long projectId = project.id;
		synchronized (ProjectDao.class) {
			ContentValues values = new ContentValues();
			values.put("camera_distance", Float.valueOf(scaledCameraDistance));
			dbHelper.getWritableDatabase().update("tb_projeto", values, "id = ?",
					new String[] { String.valueOf(projectId) });
		}
		setResult(RESULT_OK);

		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

		switch (seekbar.getId()) {
		case R.id.seekbarAnimateSpeed: {

			// Speed is shown as a multiplier, taken straight from the slider position.
			selectedParams.speed = progress;
			tvSpeedAmount.setText(String.valueOf(progress) + "x");

			updateEffectValues();
			break;
		}
		case R.id.seekbarAnimateIntensity: {
			selectedParams.intensity = progress;

			// Zoom's label is centred on 50, so progress 30 shows "-20" and 80 shows "30".
			if (currentEffect == AnimationType.ZOOM) {
				if (progress == 50) {
					tvIntensityAmount.setText(String.valueOf(0));
				} else if (progress <= 50) {
					tvIntensityAmount.setText("-" + String.valueOf(50 - progress));
				} else {
					tvIntensityAmount.setText(String.valueOf(progress - 50));
				}
			} else {
				tvIntensityAmount.setText(String.valueOf(progress));
			}

			updateEffectValues();
			break;
		}

		case R.id.distance_seekbar: {
			// The slider's middle is distance 0, so with a max of 200, progress 0..200 maps to
			// -100..100.
			cameraDistance = progress - (seekDistance.getMax() / 2);
			distanceLabel.setText(String.valueOf(cameraDistance));

			updateEffectValues();
			break;
		}

		default:
			break;
		}

		// Runs after every slider change, including the distance slider, which does not change the
		// effect params.
		updateRestoreButton();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public ProjectMotionEffect buildMotionEffect(AnimationType type) {
		EffectParams effect = paramsFor(type);
		return new ProjectMotionEffect(-1L, project.id, type.name(), effect.intensity,
		      effect.speed);
	}

	// Unknown types fall back to translate X, the same default as the initial selection.
	public final EffectParams paramsFor(AnimationType type) {
		switch (type) {
		case SHAKE:
			return shakeParams;
		case TRANSY:
			return transYParams;
		case TRANSX:
			return transXParams;
		case ROTATION:
			return rotationParams;
		case ZOOM:
			return zoomParams;
		default:
			return transXParams;
		}
	}
}
