package app.core;

import android.graphics.Bitmap;
import android.net.Uri;

import app.project.save.SaveProjectTask;
import br.com.eltara.JavaActivity;

/**
 * Carries the description, bitmap, resolution, depth map URI, project folder and project count
 * passed at construction; every field is final and set once.
 */
public class ProjectCreator implements SaveProjectTask.SaveListener {

    public final String description;
    public final Bitmap bitmap;
    public final JavaActivity activity;
    public final int resolution;
    public final Uri depthMapUri;
    public final String projectFolder;
    public final long projectCount;

    public ProjectCreator(JavaActivity activity, String description, Bitmap bitmap, int resolution, Uri depthMapUri, String projectFolder, final long projectCount) {
        this.activity = activity;
        this.description = description;
        this.bitmap = bitmap;
        this.resolution = resolution;
        this.depthMapUri = depthMapUri;
        this.projectFolder = projectFolder;
        this.projectCount = projectCount;
    }

}
