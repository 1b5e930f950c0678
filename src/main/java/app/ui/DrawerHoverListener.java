/*
 * Maps mouse and stylus hover positions from view coordinates into the drawer's image space and
 * hands them to the drawer's hover cursor. Each hover event inverts the drawer's image matrix,
 * adds the scroll offset and moves the cursor to the mapped point. It then stores that point in
 * hoverX/hoverY, marks hover active and restarts the hover timer.
 */
package app.ui;

import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import br.com.eltara.componentes.DrawerView;

/** Hover listener for stylus and mouse pointers */
public class DrawerHoverListener implements View.OnHoverListener {
  public final DrawerView drawer;

  public DrawerHoverListener(DrawerView drawer) {
    this.drawer = drawer;
  }

  @Override
  public boolean onHover(View v, MotionEvent event) {
    // While hoverDisabled is set, events pass through untouched; finger hovers are ignored as
    // well.
    if (!this.drawer.hoverDisabled) {
      int i = event.getActionIndex();
      int toolType = event.getToolType(i);
      if (toolType == MotionEvent.TOOL_TYPE_MOUSE || toolType == MotionEvent.TOOL_TYPE_STYLUS) {
        Log.i("STYLUS", new StringBuilder("Distance: ").append(event.getSize()).toString());
        float[] src = new float[]{event.getX(i), event.getY(i)};
        Matrix inv = new Matrix();
        this.drawer.getImageMatrix().invert(inv);
        // The translation is applied after the inverse, so with an identity image matrix, scroll
        // (0,100) and a hover at (10,20), the mapped point is (10,120).
        inv.postTranslate(this.drawer.getScrollX(), this.drawer.getScrollY());
        inv.mapPoints(src);

        this.drawer.hoverCursor.moveTo(src[0], src[1]);
        this.drawer.hoverX = src[0];
        this.drawer.hoverY = src[1];
        DrawerView.setHoverActive(this.drawer, true);
        this.drawer.hoverTimer.start();
      }
    }
    // Returning false leaves the event unconsumed, so other hover handling still runs.
    return false;
  }
}
