/*
 * Lets the user paint the sky mask of a stored project over its image and save it. onCreate loads
 * the project whose id comes in the PROJETO extra and shows its bitmap; when the renderer has a
 * SKY mask, it becomes the drawer's layer to edit. The drawer reports each stroke through
 * DrawListener: the mask from before the stroke goes onto undoStack when the stroke ends, and undo
 * and redo swap masks between the two stacks and the drawer. Confirm writes the drawer's current
 * mask through the renderer.
 */
package br.com.eltara;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

import app.core.BaseActivity;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.SegmentationDao;
import app.segment.label.SegmentLabel;
import app.segment.render.SegmentationRenderer;
import app.segment.transact.SegmentResult;
import br.com.eltara.componentes.DrawerView;
import br.com.eltara.free.R;
import br.com.eltara.views.image.LupaImageView;
import butterknife.ButterKnife;

import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.SegmentacaoProjeto;

/**
 * Paints the project's sky mask (opened by SkyActivity with PROJETO): brush or erase, size and
 * smoothing, a loupe while drawing, undo/redo per stroke (the last UNDO_LIMIT). Confirm saves the SKY mask and returns
 * RESULT_OK; back returns RESULT_CANCELED.
 */
public class EditSkyActivity extends BaseActivity implements DrawerView.DrawListener {
    public DrawerView imageEditSky;
    public ImageView imagePreviewBrush;
    public ImageButton btEraseSky;
    public SeekBar seekSizeBrush;
    public SeekBar seekSmoothBrush;
    public LupaImageView lupaImageView;
    public ImageView btConfirm;
    public ViewGroup containerBtConfirm;

    public Projeto projeto;
    public SegmentationRenderer renderer;
    /**
     * Copy of the mask as it was when the current stroke began. onDrawStart sets it; onDrawEnd
     * hands it to undoStack and resets it to null, so it is null between strokes.
     */
    public Bitmap strokeStart;
    /** Strokes that undo can take back; each keeps a copy of the whole mask. */
    public static final int UNDO_LIMIT = 10;
    /**
     * The newest snapshot sits at the head (push) and the oldest at the tail, which is the end
     * onDrawEnd trims.
     */
    public final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    /**
     * Only onClickUndo fills it and every finished stroke empties it, so redo replays only masks
     * undone since the last stroke.
     */
    public final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sky);
        ButterKnife.bind(this, getWindow().getDecorView());
        // Initialises the database helper only when none exists yet, so one already set up is
        // reused for the project lookup below.
        if (DatabaseHelper.getInstance() == null) {
            DatabaseHelper.init(this);
        }
        // The id comes from the PROJETO extra; the lookup gets -1 when the extra is absent.
        projeto = ProjectDao.getProject(DatabaseHelper.getInstance(), getIntent().getLongExtra("PROJETO", -1));
        projeto.reloadBitmap();
        renderer = new SegmentationRenderer(getApplicationContext(), projeto);
        imageEditSky.setImageBitmap(projeto.bitmap);
        // Without a stored SKY mask, the drawer keeps the layer it starts with.
        Bitmap mask = renderer.loadMask(SegmentLabel.SKY);
        if (mask != null) {
            imageEditSky.setDraw(mask);
        }
        imageEditSky.setDrawerListener(this);
        // One listener serves both seek bars and tells them apart by reference. Progress becomes a
        // fraction of the bar's maximum, e.g. 30 of 100 gives 0.3 for the brush radius or the blur
        // hardness.
        SeekBar.OnSeekBarChangeListener brushListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == seekSizeBrush) {
                    imageEditSky.setRadio(progress / (float) seekBar.getMax());
                } else {
                    imageEditSky.setBlurHardness(progress / (float) seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekSizeBrush.setOnSeekBarChangeListener(brushListener);
        seekSmoothBrush.setOnSeekBarChangeListener(brushListener);
    }

    public void onClickEraseTool(View view) {
        // Toggles erase mode and keeps the button's selected state in step with the drawer's flag.
        imageEditSky.setEraseMode(!imageEditSky.eraseMode);
        btEraseSky.setSelected(imageEditSky.eraseMode);
    }

    /**
     * The current mask is copied onto redoStack before the older snapshot replaces it, so redo can
     * bring it back. With an empty stack nothing changes.
     */
    public void onClickUndo(View view) {
        if (!undoStack.isEmpty()) {
            redoStack.push(copy(imageEditSky.getDraw()));
            imageEditSky.setDraw(undoStack.pop());
        }
    }

    /**
     * Mirror of undo: the current mask goes onto undoStack before the redone one is shown.
     */
    public void onClickRedo(View view) {
        if (!redoStack.isEmpty()) {
            undoStack.push(copy(imageEditSky.getDraw()));
            imageEditSky.setDraw(redoStack.pop());
        }
    }

    public void onClickConfirmSky(View view) {
        try {
            // Saves whatever mask the drawer holds now, including one that undo or redo last put
            // there.
            Bitmap mask = imageEditSky.getDraw();
            File file = renderer.saveMask(new SegmentResult(mask, null, SegmentLabel.SKY));
            // A mask painted here (no SKY found by segmentation) gets its row; the sky covers the whole image.
            if (SegmentationDao.getInstance().getSegmentation(projeto.id, SegmentLabel.SKY.name()) == null) {
                // The new row passes -1L as its id, and its Rect spans the full mask, e.g. 0,0 to
                // 1200,800 for a 1200 by 800 mask.
                SegmentationDao.getInstance().insertSegmentation(new SegmentacaoProjeto(-1L, projeto.id,
                        SegmentLabel.SKY.name(), Uri.fromFile(file), new Rect(0, 0, mask.getWidth(), mask.getHeight())));
            }
        } catch (IOException e) {
            // On a write failure the screen stays open with a toast and sets no result, so the
            // user can try again.
            Toast.makeText(this, getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onClickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the back button and returns RESULT_CANCELED.
        onClickBack(null);
    }

    /**
     * Makes a mutable bitmap with the same config, so a snapshot on a stack is a separate bitmap
     * from the one the drawer keeps painting.
     */
    public static Bitmap copy(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    @Override
    public void onDrawStart(float x, float y, Bitmap cursor) {
        // Snapshots the drawer's backupBitmap when the stroke starts; this is the state undo
        // returns to.
        strokeStart = copy(imageEditSky.backupBitmap);
        showLupa(x, y, cursor);
    }

    @Override
    public void onDrawMove(float x, float y, Bitmap cursor) {
        showLupa(x, y, cursor);
    }

    @Override
    public void onDrawEnd(Bitmap drawed) {
        // Only a stroke that began with onDrawStart adds a snapshot. With UNDO_LIMIT 10, the
        // eleventh stroke makes the stack 11 long and removeLast drops the oldest, leaving 10.
        // Redo history is cleared because it no longer follows from the current mask.
        if (strokeStart != null) {
            undoStack.push(strokeStart);
            if (undoStack.size() > UNDO_LIMIT) {
                undoStack.removeLast();
            }
            redoStack.clear();
            strokeStart = null;
        }
        lupaImageView.setVisibility(View.GONE);
    }

    @Override
    public void onTap() {
        lupaImageView.setVisibility(View.GONE);
    }

    @Override
    public void onPointDown(float x, float y) {
    }

    public final void showLupa(float x, float y, Bitmap edited) {
        lupaImageView.touchX = x;
        lupaImageView.touchY = y;
        // The loupe magnifies at twice the drawer's zoom, e.g. 3x at zoom 1.5. The brush preview
        // is hidden while the loupe shows.
        lupaImageView.setMagnifier(edited, imageEditSky.getZoomScale() * 2f);
        lupaImageView.setVisibility(View.VISIBLE);
        imagePreviewBrush.setVisibility(View.GONE);
    }
}
