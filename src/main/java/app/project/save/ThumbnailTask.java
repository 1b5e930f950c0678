/*
 * Runs segmentation on a project's bitmap in the background, then calls init on the SkyActivity
 * reached through the host, which must be a SkyActivity.ThumbnailListener. The renderer is created
 * in the constructor with the bitmap's width and height. For a locked project the segmentation is
 * skipped, but init still runs after the task.
 */
package app.project.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.segment.render.SegmentationRenderer;
import app.touch.ItemDragListener;

import br.com.eltara.SkyActivity;

import com.talranix.eltara.core.beans.Projeto;

import java.lang.ref.WeakReference;

public class ThumbnailTask extends AsyncTask<Void,Integer,Void> {
    public Bitmap bitmap;
    public SegmentationRenderer renderer;
    public Projeto project;
    public ItemDragListener host;

    public ThumbnailTask(Context context, Projeto p, Bitmap bitmap, ItemDragListener host) {
        this.host = host;
        this.project = p;
        this.renderer = new SegmentationRenderer(context,p,bitmap.getWidth(),bitmap.getHeight());
        WeakReference<Context> viewWeakRefe;
        viewWeakRefe = new WeakReference<>(context);
        this.bitmap = bitmap;
    }

    @Override
    public Void doInBackground(Void... options) {

        if (!project.locked) {
            renderer.runSegmentation(bitmap);
        }

        return null;
    }

    @Override
    public void onProgressUpdate(Integer... progressStep) {
    }

    @Override
    public void onPostExecute(Void Void) {
        SkyActivity skyActivity = ((SkyActivity.ThumbnailListener) host).activity;
        skyActivity.init();
    }
}
