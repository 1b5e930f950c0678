/*
 * Connects an EditSkyActivity to the views of its layout. The constructor looks up each required
 * id in the source hierarchy and casts it to the type of the target's field. For five ids it also
 * attaches a click listener that calls a handler on the target. The views that received listeners
 * are also held in this binding's own fields. Nothing is released afterwards, because unbind has
 * an empty body.
 */
package br.com.eltara;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.UiThread;

import br.com.eltara.componentes.DrawerView;
import br.com.eltara.free.R;
import br.com.eltara.views.image.LupaImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditSkyActivity_ViewBinding implements Unbinder {
    /**
     * Each of these five fields holds a view that received a click listener in the constructor;
     * the target fields are not duplicated here.
     */
    public View eraseSkyView;
    public View confirmSkyView;
    public View redoView;
    public View undoView;
    public View backView;

    @UiThread
    public EditSkyActivity_ViewBinding(final EditSkyActivity target, View source) {
        // The description string only goes into the exception that ButterKnife throws when the id
        // is missing or the view has a different type. For example, a layout without imageEditSky
        // fails here, before any listener is set.
        target.imageEditSky = Utils.castView(Utils.findRequiredView(source, R.id.imageEditSky, "field 'imageEditSky'"), R.id.imageEditSky, "field 'imageEditSky'", DrawerView.class);
        target.imagePreviewBrush = Utils.castView(Utils.findRequiredView(source, R.id.imagePreviewBrush, "field 'imagePreviewBrush'"), R.id.imagePreviewBrush, "field 'imagePreviewBrush'", ImageView.class);
        // One view backs both the btEraseSky field and the onClickEraseTool handler, so it is
        // looked up once and then cast separately.
        View eraseSky = Utils.findRequiredView(source, R.id.btEraseSky, "field 'btEraseSky' and method 'onClickEraseTool'");
        target.btEraseSky = Utils.castView(eraseSky, R.id.btEraseSky, "field 'btEraseSky'", ImageButton.class);
        this.eraseSkyView = eraseSky;
        // DebouncingOnClickListener runs doClick only when no other debounced click is already in
        // progress, so a fast double tap reaches onClickEraseTool once.
        eraseSky.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickEraseTool(view);
            }
        });
        target.seekSizeBrush = Utils.castView(Utils.findRequiredView(source, R.id.seekSizeBrush, "field 'seekSizeBrush'"), R.id.seekSizeBrush, "field 'seekSizeBrush'", SeekBar.class);
        target.seekSmoothBrush = Utils.castView(Utils.findRequiredView(source, R.id.seekSmoothBrush, "field 'seekSmoothBrush'"), R.id.seekSmoothBrush, "field 'seekSmoothBrush'", SeekBar.class);
        target.lupaImageView = Utils.castView(Utils.findRequiredView(source, R.id.imageZoom, "field 'lupaImageView'"), R.id.imageZoom, "field 'lupaImageView'", LupaImageView.class);
        target.btConfirm = Utils.castView(Utils.findRequiredView(source, R.id.btConfirm, "field 'btConfirm'"), R.id.btConfirm, "field 'btConfirm'", ImageView.class);
        // The listener is on the containing ViewGroup, not on the btConfirm image inside it, so a
        // tap anywhere in the container calls onClickConfirmSky.
        View confirmSky = Utils.findRequiredView(source, R.id.containerBtConfirm, "field 'containerBtConfirm' and method 'onClickConfirmSky'");
        target.containerBtConfirm = Utils.castView(confirmSky, R.id.containerBtConfirm, "field 'containerBtConfirm'", ViewGroup.class);
        this.confirmSkyView = confirmSky;
        confirmSky.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickConfirmSky(view);
            }
        });

        // Redo, undo and back have no field on the target; only their click handlers are bound.
        View redo = Utils.findRequiredView(source, R.id.btRedo, "method 'onClickRedo'");
        this.redoView = redo;
        redo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickRedo(view);
            }
        });

        View undo = Utils.findRequiredView(source, R.id.btUndo, "method 'onClickUndo'");
        this.undoView = undo;
        undo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickUndo(view);
            }
        });

        View back = Utils.findRequiredView(source, R.id.btBack, "method 'onClickBack'");
        this.backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickBack(view);
            }
        });

    }

    /**
     * The target's fields and the listeners set above stay in place after this call.
     */
    @Override
    public void unbind() {
    }
}
