/*
 * Handles the confirm button of the image-import title dialog. It validates the typed title and,
 * if the title is acceptable, shows the loading dialog and starts a CountdownImport. That
 * countdown later runs ImportRunnable with this listener's activity and uri.
 */
package br.com.eltara;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import app.ui2.AppUtils;

import br.com.eltara.free.R;

public class TitleDialogListener implements DialogInterface.OnClickListener {
    public final JavaActivity activity;
    public final EditText text;
    public final Uri uri;

    public TitleDialogListener(JavaActivity activity, EditText text, Uri uri) {
        this.activity = activity;
        this.text = text;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String title = text.getText().toString();

        // An empty title, or one that AppUtils rejects as a file name, only shows a toast and
        // changes nothing else.
        if (title.isEmpty() || !AppUtils.isValidFileName(title)){
            Toast.makeText(activity, activity.getString(R.string.titulo_invalido), Toast.LENGTH_LONG).show();
        } else {
            activity.toolPanel.stopPreview();
            activity.showLoadingDialog(true);
            // With a single 500 ms interval, onFinish fires about half a second after start and
            // there are no useful ticks.
            CountdownImport importCountdown = new CountdownImport(this,
                    500L, 500L,
                    title, dialogInterface);
            importCountdown.start();
        }
    }
}
