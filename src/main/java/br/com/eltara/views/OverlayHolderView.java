/*
 * Stacks sticker views in a FrameLayout whose child order mirrors overlayViews, the ordered layer
 * list, so later entries draw on top and are hit first. Adding a layer makes it the one being
 * edited, and setCurrentEdit keeps at most one view outlined while updating currentOverlayView. On
 * ACTION_DOWN, onTouchEvent selects the topmost layer under the finger and tells the listener.
 * MOVE events then translate that layer with one finger, or scale and rotate it with two, measured
 * against lastX, lastY, lastDistance and lastAngle from the previous event. scale is the display
 * zoom shared by all views, and touch deltas are divided by it to get view units.
 */
package br.com.eltara.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.sticker.model.ImageSticker;
import app.sticker.model.Sticker;
import app.sticker.model.VideoSticker;
import br.com.eltara.configs.TextStickerConfig;
import com.talranix.eltara.core.beans.IBean;
import sticker.v2.BaseStickerView;
import sticker.v2.FileStickerView;
import sticker.v2.StickerView;
import sticker.v2.TextStickerView;
import sticker.v2.VideoStickerView;

/**
 * Holds the layers of a project as sticker views over the photo. A tap selects the layer under the
 * finger; one finger drags the selected layer, two fingers scale and rotate it.
 */
public class OverlayHolderView extends FrameLayout {
    /**
     * Kept in the same order as the children; index 0 is the bottom layer.
     */
    public final ArrayList<StickerView> overlayViews = new ArrayList<>();
    public StickerView currentOverlayView;
    public OverlaySelectionListener selectionListener;
    /**
     * Display zoom pushed into every view; a new view gets it when it is added.
     */
    public float scale = 1f;
    public boolean dragging;
    /**
     * Pointer state from the previous touch event, used to turn the next event into deltas.
     */
    public float lastX, lastY, lastDistance, lastAngle;

    public OverlayHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a view for the sticker at the given layer index. A new layer is centred at the middle
     * scale once the holder has its size.
     */
    public StickerView addOverlay(Sticker config, IBean dto, int index, final boolean isNew) {
        final BaseStickerView view;
        // Text config is tested first and video next; any other sticker is cast to ImageSticker,
        // and that cast throws ClassCastException for another type.
        if (config instanceof TextStickerConfig) {
            view = new TextStickerView(getContext(), (TextStickerConfig) config);
        } else if (config instanceof VideoSticker) {
            view = new VideoStickerView(getContext(), (VideoSticker) config, false, false);
        } else {
            view = new FileStickerView(getContext(), (ImageSticker) config);
        }
        view.setDtoHolder(dto);
        view.setViewScale(scale);
        // The same index in the list and among the children keeps draw order and hit order
        // aligned; an index above the size throws.
        overlayViews.add(index, view);
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isNew) {
            // Deferred through post so the work runs after the current pass; edit mode is switched
            // off while the bitmap is reset and then restored to its earlier state.
            post(new Runnable() {
                @Override
                public void run() {
                    boolean edit = view.isInEdit();
                    view.setInEdit(false);
                    view.setImageBitmap(view.getBitmap());
                    view.setInEdit(edit);
                }
            });
        }
        // The added view becomes the only outlined view and the current layer.
        setCurrentEdit(view);
        return view;
    }

    public ArrayList<StickerView> getListOverlayViews() {
        return overlayViews;
    }

    public void removeOverlay(StickerView view, boolean refresh) {
        if (view == null) {
            return;
        }
        // The view is stopped before it is detached.
        view.stop();
        overlayViews.remove(view);
        removeView((View) view);
        // Clears the current layer so later touch moves can't act on a removed view.
        if (view == currentOverlayView) {
            currentOverlayView = null;
        }
        if (refresh) {
            invalidate();
        }
    }

    /**
     * Swaps the layers at the two positions and returns the view that was at the first one.
     */
    public StickerView replaceOverlay(int from, int to) {
        // Both indices must be valid; swapping an index with itself still rebuilds the children.
        StickerView moved = overlayViews.get(from);
        overlayViews.set(from, overlayViews.get(to));
        overlayViews.set(to, moved);
        // The children are rebuilt from the list so draw order follows the swap.
        removeAllViews();
        for (StickerView view : overlayViews) {
            addView((View) view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        invalidate();
        return moved;
    }

    public StickerView getCurrentOverlayView() {
        return currentOverlayView;
    }

    public void setCurrentOverlayView(StickerView view) {
        currentOverlayView = view;
    }

    /**
     * Outlines only the given view (none for null); a given view also becomes the current one.
     */
    public void setCurrentEdit(StickerView edit) {
        // A null argument leaves every view without an outline but keeps currentOverlayView as it
        // was.
        for (StickerView view : overlayViews) {
            view.setInEdit(view == edit);
        }
        if (edit != null) {
            currentOverlayView = edit;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (StickerView view : overlayViews) {
            view.setViewScale(scale);
        }
    }

    public void setOverlaySelectionListener(OverlaySelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The topmost layer under the point, given in view pixels, or null.
     */
    public StickerView findOverlayAt(float x, float y) {
        // Walks from the top layer down, so where layers overlap the one drawn last wins.
        for (int i = overlayViews.size() - 1; i >= 0; i--) {
            StickerView view = overlayViews.get(i);
            BaseStickerView base = (BaseStickerView) view;
            // Converts the touch into the view's own space by dividing by its scale and then
            // subtracting its translation: x 300 at scale 2 with translationX 50 gives 100.
            PointF point = new PointF(x / base.getViewScale() - base.translationX, y / base.getViewScale() - base.translationY);
            if (view.containsPoint(point)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled holder hands touches on.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                StickerView touched = findOverlayAt(event.getX(), event.getY());
                // Returning false on a miss leaves the gesture to the parent, and the rest of that
                // gesture's events don't reach this view.
                if (touched == null) {
                    return false;
                }
                // The selection callbacks fire only when the layer changes or was not in edit
                // mode; onEditSelected fires on every down on a layer.
                if (touched != currentOverlayView || !touched.isInEdit()) {
                    setCurrentEdit(touched);
                    if (selectionListener != null) {
                        selectionListener.onStickerViewSelected(touched);
                        selectionListener.onOverlayTapped(touched);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onEditSelected(touched);
                }
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of a second finger sets the baseline, and moves always measure
                // pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A layer removed during the gesture leaves currentOverlayView null, so the move
                // is ignored.
                if (!dragging || currentOverlayView == null) {
                    return false;
                }
                StickerView view = currentOverlayView;
                // Starts from the view's current transform, so each event applies only the change
                // since the previous one.
                float newScale = view.getCurrentScale();
                float rotation = view.getCurrentRotation();
                float x = view.getXCenter();
                float y = view.getYCenter();
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float a = angle(event);
                    // A zero lastDistance means there is no baseline yet, and scaling is skipped
                    // so nothing divides by zero. Otherwise the scale follows the spread ratio,
                    // clamped to the view's limits: scale 1 with a spread going from 100 to 150
                    // gives 1.5 if the maximum allows it.
                    if (lastDistance > 0) {
                        BaseStickerView base = (BaseStickerView) view;
                        newScale = Math.max(base.getMinScale(), Math.min(base.getMaxScale(), newScale * d / lastDistance));
                    }
                    // Rotation adds the change in the angle of the line between the two fingers,
                    // in degrees.
                    rotation += a - lastAngle;
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    float viewScale = ((BaseStickerView) view).getViewScale();
                    // Screen movement divided by the view scale gives movement in view units: 40
                    // px at scale 2 moves the centre by 20.
                    x += (event.getX() - lastX) / viewScale;
                    y += (event.getY() - lastY) / viewScale;
                }
                // Stored during a pinch too, so a later one-finger drag starts from the latest
                // position.
                lastX = event.getX();
                lastY = event.getY();
                view.setTransform(x, y, newScale, rotation);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes the finger that stays down: when pointer 0 lifts, pointer 1 becomes the
                // drag origin, so the layer doesn't jump.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onEditReleased fires only for a gesture that began on a layer and still has a
                // current layer.
                if (dragging && currentOverlayView != null && selectionListener != null) {
                    selectionListener.onEditReleased(currentOverlayView);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Needs at least two pointers in the event.
     */
    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public static float angle(MotionEvent event) {
        // Angle of the line from pointer 0 to pointer 1, in degrees between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * Layer screens hear of a tap on a layer under one of two names, and of the start and end of a
     * move.
     */
    public interface OverlaySelectionListener {
        /**
         * The default no-ops let a listener implement only the two required methods.
         */
        default void onStickerViewSelected(StickerView stickerView) {
        }

        default void onOverlayTapped(StickerView stickerView) {
        }

        void onEditSelected(StickerView stickerView);

        void onEditReleased(StickerView stickerView);
    }
}
