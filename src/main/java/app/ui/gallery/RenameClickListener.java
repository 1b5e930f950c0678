/*
 * Handles the save button of the rename dialog. It reads the typed title and accepts it only when
 * it is non-empty and AppUtils.isValidFileName allows it. An accepted title updates the project
 * bean, the visible title view and the stored description through ProjectDao, then cancels the
 * dialog. A rejected title only shows a long toast.
 */
package app.ui.gallery;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.dao.ProjectDao;
import app.ui2.AppUtils;

import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.free.R;

import com.talranix.eltara.core.beans.Projeto;

public class RenameClickListener implements DialogInterface.OnClickListener {

    public final Projeto project;
    public final EditText input;
    public final GaleriaProjetosAdapter adapter;
    public final TextView titleView;

    public RenameClickListener(GaleriaProjetosAdapter adapter, EditText input, Projeto project, TextView titleView) {
        this.adapter = adapter;
        this.input = input;
        this.project = project;
        this.titleView = titleView;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String title = this.input.getText().toString();
        // The empty check runs first, so isValidFileName is never asked about "".
        if (!title.isEmpty() && AppUtils.isValidFileName(title)) {
            this.project.name = title;
            titleView.setText(title);
            // The new title is stored as the description of the record with this project id, using
            // the adapter's imageLoader.
            ProjectDao.updateDescription(this.adapter.imageLoader, title, this.project.id);
            // The dialog is cancelled here only on success; the invalid-title branch does not
            // cancel it.
            dialog.cancel();
        } else
            Toast.makeText(this.adapter.context,
                    this.adapter.context.getString(R.string.titulo_invalido), Toast.LENGTH_LONG).show();
    }
}
