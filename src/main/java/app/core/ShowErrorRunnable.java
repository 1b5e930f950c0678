package app.core;

import android.widget.Toast;

import br.com.eltara.free.R;

/**
 * Shows the image-load failure toast and closes the loading dialog; as a Runnable it can be posted to the UI thread.
 */
public class ShowErrorRunnable implements Runnable {
    public final ProjectCreator holder;

    public ShowErrorRunnable(ProjectCreator projectCreator) {
        holder = projectCreator;
    }

    @Override
    public void run() {
        Toast.makeText(holder.activity, holder.activity.getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
        holder.activity.dismissDialog();
    }
}
