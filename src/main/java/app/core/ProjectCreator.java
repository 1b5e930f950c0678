package app.core;

import android.graphics.Bitmap;
import android.net.Uri;

import app.project.save.SaveProjectTask;
import br.com.eltara.JavaActivity;

/**
 * Carries the label, bitmap, count, URI, path and timestamp passed at construction; every field is
 * final and set once.
 */
public class ProjectCreator implements SaveProjectTask.SaveListener {

    public final String label;
    public final Bitmap bitmap;
    public final JavaActivity activity;
    public final int count;
    public final Uri uri;
    public final String path;
    public final long timestamp;

    public ProjectCreator(JavaActivity activity, String label, Bitmap bitmap, int count, Uri uri, String path, final long timestamp) {
        this.activity = activity;
        this.label = label;
        this.bitmap = bitmap;
        this.count = count;
        this.uri = uri;
        this.path = path;
        this.timestamp = timestamp;
    }

}
