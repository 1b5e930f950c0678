/*
 * Holds the preview state: a copy of the project bitmap scaled so its longer side is 800 px, a
 * triangle mesh seeded with the project's points, and the renderer and timer used during playback.
 * startPlayback builds a renderer sized from the crop rectangle and starts a FrameTimer, which
 * reads renderer, overlaysVisible and callback from here on every tick. stop tears both down. The
 * renderer and timer are swapped under lock, the same monitor each tick holds, so a tick does not
 * run while they change. The activity field must be set before startPlayback.
 */
package app.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.CountDownTimer;

import com.talranix.eltara.core.beans.Ponto;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.models.ShaderDTO;

import app.media.DisplayPrefs;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewController {

  public static interface FrameCallback {
  }

  public Canvas canvas;
  public Bitmap bitmap;
  public Activity activity;
  public CountDownTimer timer;
  public Paint paint;
  /**
   * Passed to each new renderer; changing it through setQuality rebuilds playback.
   */
  public int quality = 10000;

  public Object lock = new Object();

  public Projeto projeto;
  public ProjectFrameRenderer renderer;
  public TriangleMesh mesh;
  public Ponto point;
  /**
   * Set by every constructor call, so it refers to the most recently created controller.
   */
  public static PreviewController instance;
  
  public boolean running = false;
  public boolean forward = true;
  public boolean overlaysVisible = true;
  public FrameCallback callback = null;

  public PreviewController(Projeto projeto) {
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    setProject(projeto);
    instance = this;
  }
  
  public void addPoint(Ponto p) {
    mesh.insertPoint(p);
  }
  
  /**
   * Compares with equals against every mesh point, a linear scan.
   */
  public boolean containsPoint(Ponto p) {
    for (Ponto _p : mesh.points) {
      if (_p.equals(p))
        return true;
    }
    return false;
  }
  
  public List<Ponto> getVisiblePoints() {
    List<Ponto> visible = new LinkedList<Ponto>();
    for (Ponto p : mesh.points) {
      if (p.visible)
        visible.add(p);
    }
    return visible;
  }
  
  /**
   * Any previous renderer is released and any previous timer cancelled before the new ones replace
   * them.
   */
  public void startPlayback()
  {
    synchronized (lock) {
      if (renderer != null)
        renderer.release();
      
      // Render at most 800 px on the longer side
      Rect projectRect = projeto.cropRect;
      float maxSize = 800;
      float scale = 1.0f;
      // A 1600x900 crop gives scale 0.5 and renders at 800x450. A 600x1200 crop takes the second
      // branch with scale 0.6667 and gives 400x800. Crops within 800 px keep scale 1.
      if (projectRect.width() > projectRect.height() && maxSize < projectRect.width()) {
        scale = maxSize / projectRect.width();
      } else if (maxSize < projectRect.height()) {
        scale = maxSize / projectRect.height();
      }
      int width = (int)(projectRect.width() * scale);
      int height = (int)(projectRect.height() * scale);
      
      // With no shader stored, null vertex and fragment sources are passed to the renderer.
      ShaderDTO shader = DisplayPrefs.getShader(activity);
      String vertex = shader == null ? null : shader.getVertex();
      String fragment = shader == null ? null : shader.getFragment();
      renderer = new ProjectFrameRenderer(activity, projeto, (1.0f/projeto.scale), null, width, height, 15.0f, quality, true, 70, vertex, fragment);
      if (timer != null)
        timer.cancel();
      
      running = true;
      
      // 60000 ms total with a tick every 66 ms, about 15 frames per second.
      timer = new FrameTimer(PreviewController.this, 60000, 66);
      timer.start();
    }
  }

  public void stop()
  {
    synchronized (lock) {
      // The renderer is released only when a timer exists. The mesh triangles are recycled and
      // running is cleared in either case.
      if (timer != null) {
        timer.cancel();
        
        if (renderer != null)
          renderer.release();
        
        renderer = null;
        timer = null;
      }
      
      mesh.recycleTriangles();
      running = false;
    }
  }
  
  /**
   * Unlike startPlayback, this always scales to 800 px on the longer side, enlarging smaller
   * images: 400x300 becomes 800x600.
   */
  public void setProject(Projeto projeto) {
    this.projeto = projeto;
    int w = projeto.bitmap.getWidth();
    int h = projeto.bitmap.getHeight();
    float scalar;
    float maxSize = 800;
    if (w > h) {
      scalar = maxSize / w;
    } else {
      scalar = maxSize / h;
    }
    this.bitmap = Bitmap.createScaledBitmap(projeto.bitmap, Math.round(w*scalar), Math.round(h*scalar), true);
    
    if (mesh != null) {
      mesh.recycleTriangles();
    }
    mesh = new TriangleMesh(this.bitmap);
    for (Ponto p : projeto.points) {
      // Points are divided by the project scale before insertion, as startPlayback does with
      // 1/projeto.scale.
      mesh.insertPoint(p.scaled(1.0f/projeto.scale));
    }
  }

  public void setQuality(int quality) {
    // This locks the controller itself, not lock. startPlayback then takes lock inside it.
    synchronized( this ) {
      this.quality = quality;
      if (running)
        startPlayback();
    }
  }
}
