/*
 * Connects a CameraFXActivity to the views of its layout. The constructor looks up each required
 * view by id, casts it to the field's type and stores it on the target, then attaches debounced
 * click listeners that forward to the target's handler methods. Views that get a listener are also
 * kept in this binding's own fields, so unbind can detach those listeners later. The constructor
 * must run on the UI thread after the layout is in place, and unbind is the only teardown step.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Besides the views it assigns to the target, keeps its own reference to each of the eight
 * clickable views; these are the only references unbind clears.
 */
public class CameraFXActivity_ViewBinding implements Unbinder {
    public View restoreValuesView;

    public View shakeThumbView;

    public View zoomThumbView;

    public View translateYThumbView;

    public View translateXThumbView;

    public View rotationThumbView;

    public View backView;

    public View confirmView;

    /**
     * Each findRequired call throws, naming the quoted field or method, when the id is absent from
     * source or the view has another type. A layout missing any of these ids therefore stops
     * construction at that lookup instead of leaving a null field.
     */
    @UiThread
    public CameraFXActivity_ViewBinding(final CameraFXActivity target, View source) {
        View view;
        target.seekbarAnimateSpeed = Utils.findRequiredViewAsType(source, R.id.seekbarAnimateSpeed, "field 'seekbarAnimateSpeed'", SeekBar.class);
        target.seekbarAnimateIntensity = Utils.findRequiredViewAsType(source, R.id.seekbarAnimateIntensity, "field 'seekbarAnimateIntensity'", SeekBar.class);
        target.seekDistance = Utils.findRequiredViewAsType(source, R.id.distance_seekbar, "field 'seekDistance'", SeekBar.class);
        target.imageCameraFX = Utils.findRequiredViewAsType(source, R.id.imageCameraFX, "field 'imageCameraFX'", ImageView.class);
        target.bulletShake = Utils.findRequiredViewAsType(source, R.id.bullet_animation_shake, "field 'bulletShake'", ImageView.class);
        target.bulletZoom = Utils.findRequiredViewAsType(source, R.id.bullet_animation_zoom, "field 'bulletZoom'", ImageView.class);
        target.bulletTransX = Utils.findRequiredViewAsType(source, R.id.bullet_animation_translatex, "field 'bulletTransX'", ImageView.class);
        target.bulletTransY = Utils.findRequiredViewAsType(source, R.id.bullet_animation_translatey, "field 'bulletTransY'", ImageView.class);
        target.bulletRotation = Utils.findRequiredViewAsType(source, R.id.bullet_animation_rotation, "field 'bulletRotation'", ImageView.class);
        target.tvSpeedAmount = Utils.findRequiredViewAsType(source, R.id.tv_speed_effect, "field 'tvSpeedAmount'", TextView.class);
        target.tvIntensityAmount = Utils.findRequiredViewAsType(source, R.id.tv_intensity_effect, "field 'tvIntensityAmount'", TextView.class);
        target.tvShake = Utils.findRequiredViewAsType(source, R.id.tv_shake, "field 'tvShake'", TextView.class);
        target.tvZoom = Utils.findRequiredViewAsType(source, R.id.tv_zoom, "field 'tvZoom'", TextView.class);
        target.tvTransY = Utils.findRequiredViewAsType(source, R.id.tv_translatey, "field 'tvTransY'", TextView.class);
        target.tvTransX = Utils.findRequiredViewAsType(source, R.id.tv_translatex, "field 'tvTransX'", TextView.class);
        target.tvRotation = Utils.findRequiredViewAsType(source, R.id.tv_rotation, "field 'tvRotation'", TextView.class);
        target.distanceLabel = Utils.findRequiredViewAsType(source, R.id.distance_value_label, "field 'distanceLabel'", TextView.class);
        // This view both fills a field and takes a click, so it is looked up once as a plain View
        // and cast on the next line; the description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.btRestoreEffectValues, "field 'btRestoreEffectValues' and method 'onClickRestoreValues'");
        target.btRestoreEffectValues = Utils.castView(view, R.id.btRestoreEffectValues, "field 'btRestoreEffectValues'", ViewGroup.class);
        // Kept here so unbind can remove the listener, because unbind never touches the target's
        // fields.
        restoreValuesView = view;
        // DebouncingOnClickListener ignores further clicks on bound views until the current click
        // has been handled and the main loop has moved on, so a quick double tap calls
        // onClickRestoreValues once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickRestoreValues();
            }
        });
        target.ivResetValues = Utils.findRequiredViewAsType(source, R.id.iv_reset_values, "field 'ivResetValues'", ImageView.class);
        // All five thumb views forward to the same onClickAnimation and pass the clicked view, so
        // one handler serves every effect thumb; none of them fills a field on the target.
        view = Utils.findRequiredView(source, R.id.thumb_shake_effect, "method 'onClickAnimation'");
        shakeThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAnimation(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.thumb_zoom_effect, "method 'onClickAnimation'");
        zoomThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAnimation(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.thumb_translatey_effect, "method 'onClickAnimation'");
        translateYThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAnimation(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.thumb_translatex_effect, "method 'onClickAnimation'");
        translateXThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAnimation(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.thumb_rotation_effect, "method 'onClickAnimation'");
        rotationThumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAnimation(clickedView);
            }
        });
        // Back and confirm also receive the clicked view. Like the thumbs, they are looked up only
        // to attach a listener.
        view = Utils.findRequiredView(source, R.id.bt_back, "method 'onClickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickBack(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_confirm, "method 'onClickConfirm'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickConfirm(clickedView);
            }
        });
    }

    /**
     * Detaches each listener and drops this binding's view references; views assigned to target
     * fields stay set. A second call would dereference the now-null fields, so it must run at most
     * once.
     */
    @Override
    public void unbind() {
        restoreValuesView.setOnClickListener(null);
        restoreValuesView = null;
        shakeThumbView.setOnClickListener(null);
        shakeThumbView = null;
        zoomThumbView.setOnClickListener(null);
        zoomThumbView = null;
        translateYThumbView.setOnClickListener(null);
        translateYThumbView = null;
        translateXThumbView.setOnClickListener(null);
        translateXThumbView = null;
        rotationThumbView.setOnClickListener(null);
        rotationThumbView = null;
        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
