/*
 * Holding Projeto.lock, it deletes unused overlay files and then works out which frame folders
 * still need extracting. Each item needing work gets a FrameExtractor whose listener writes its
 * percentage into a shared progress array. The reported progress is Projeto.getMinimum over that
 * array, and onReady is called once that minimum reaches 100. With no overlays and no sky to
 * extract, onReady is called at once.
 */
package app.sky;

import android.content.Context;
import android.util.Log;

import br.com.eltara.DeepLinkCallback;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.Sky;

import app.marker.Marker;
import app.media.FrameExtractor;
import app.media.ImageListener;
import app.media.VideoFileUtils;

import java.io.File;
import java.util.List;

/**
 * Runnable that prepares a project's sky and overlay frame folders under Projeto.LOCK and reports
 * progress, errors and completion to the listener, which must be a DeepLinkCallback.
 */
public class ProjectAssetLoader implements Runnable {

  public final Projeto projeto;
  public final Context context;
  public final Marker listener;
  
  public ProjectAssetLoader(Projeto projeto, Context context, Marker listener) {
    this.projeto = projeto;
    this.context = context;
    this.listener = listener;
  }
  
  @Override
  public void run() {
    // The same location is used both to check for existing sky frames and as the extraction
    // target.
    Sky.SkyLocation skyLocation = Sky.SkyLocation.ZIP_MAIN;
    synchronized (Projeto.lock) {
      Projeto.deleteUnusedOverlayFiles(projeto, context);
      
      List<OverlayProjeto> overlays = projeto.overlays;
      File skyFolder = VideoFileUtils.getOrCreateDir(context, "skyFrames");
      
      Sky s = projeto.sky;
      
      boolean hasVideoToProcess = false;
      if (s != null) {
        File extractedSkyFolder = s.getFile(context, skyLocation);
        // The shared skyFrames folder is emptied when the sky needs extracting or when there is no
        // sky at all.
        if (!extractedSkyFolder.exists() || extractedSkyFolder.listFiles().length == 0) {
          VideoFileUtils.deleteRecursively(skyFolder);
          hasVideoToProcess = true;
        }
      } else {
        VideoFileUtils.deleteRecursively(skyFolder);
      }
      
      if (overlays.size() == 0 && !hasVideoToProcess) {
        listener.onReady();
      } else {
        // One progress slot per overlay, plus the first slot for the sky video when it must be extracted
        final int[] progress = new int[overlays.size() + (hasVideoToProcess ? 1 : 0)];
        // This is the next progress slot. With a sky to extract and two overlays, the array has
        // length 3: the sky uses slot 0 and the overlays use slots 1 and 2.
        int index = 0;
        if (hasVideoToProcess) {
          final Sky sky = s;
          final ImageListener listener2 = new ImageListener() {

            @Override
            public void onProgress(int percent) {
              // Only a higher percentage is stored, so a slot never moves backwards.
              if (percent > progress[0]) {
                progress[0] = percent;
                ((DeepLinkCallback) listener).onProgress(Projeto.getMinimum(projeto, progress));
              }
            }

            @Override
            public void onFailure(String error) {
              Log.i("DECOMPRESS", "ERROR: " + error);
              ((DeepLinkCallback) listener).onLoadError(sky);
            }

            @Override
            public void onFinish() {
              progress[0] = 100;
              // Readiness needs every slot at 100, so the sky finishing alone does not call
              // onReady while an overlay is still below 100.
              if (Projeto.getMinimum(projeto, progress) == 100) {
                listener.onReady();
              }
            }
            
          };
          File destinationDir = skyFolder;
          // The folder was just deleted above, so it has to be created again before extraction.
          destinationDir.mkdirs();
          
          File dstFile = sky.getFile(context, skyLocation);
          File srcFile = new File(sky.thumbUri.getPath());
          FrameExtractor extractor = new FrameExtractor(srcFile, dstFile, sky.frameRate, sky.frameCount, listener2, true);
          extractor.extractFrames();
          
          index++;
        }
          
        for (final OverlayProjeto ov : overlays) {
          // A final copy of the slot number lets the listener below capture it.
          final int i = index;
          Overlay overlay = ov.overlay;
          Log.i("DECOMPRESS", "Overlay: " + overlay.name);
          File dstOverlayDir = overlay.getFile(context, Overlay.FileKind.ZIP_MAIN);
          final Overlay l_overlay = overlay; 
          // Only a video overlay whose folder is missing or empty is extracted; any other overlay
          // counts as already done.
          if (overlay.type == Overlay.MediaType.Video && (!dstOverlayDir.exists() || dstOverlayDir.listFiles().length == 0)) {
            ImageListener overlayFrameExtractorListener = new ImageListener() {

              @Override
              public void onProgress(int percent) {
                Log.i("DECOMPRESS", "PROGRESS ITEM: " + i + " - " + percent);
                // Each overlay listener writes only its own slot in the shared array.
                if (percent > progress[i]) {
                  progress[i] = percent;
                  ((DeepLinkCallback) listener).onProgress(Projeto.getMinimum(projeto, progress));
                }
              }

              @Override
              public void onFailure(String error) {
                Log.i("DECOMPRESS", "ERROR: " + error);
                ((DeepLinkCallback) listener).onLoadError(l_overlay);
              }

              @Override
              public void onFinish() {
                Log.i("DECOMPRESS", "FINISH Overlay: " + l_overlay.name);
                progress[i] = 100;
                if (Projeto.getMinimum(projeto, progress) == 100) {
                  listener.onReady();
                }
              }

            };
            
            // Overlays are read from the path of previewUri, while the sky is read from thumbUri.
            File srcOverlayFile = new File(overlay.previewUri.getPath());
            FrameExtractor overlayFrameExtractor = new FrameExtractor(srcOverlayFile, dstOverlayDir, overlay.frameRate,
                overlay.frameCount, overlayFrameExtractorListener, false);
            overlayFrameExtractor.extractFrames();
          } else {
            Log.i("DECOMPRESS", "Overlay " + overlay.name + " EXIST");
            // An overlay that needs no extraction is marked done at once. With slots [40, 100] the
            // minimum is still 40, so it is not ready yet.
            progress[i] = 100;
            if (Projeto.getMinimum(projeto, progress) == 100) {
              listener.onReady();
            }
          }
          index ++;
        }
      }
    }
  }
  
}
