/*
 * When the remove button of a dialog is pressed, deletes the project's backup image, then deletes
 * the file named by the project's image URI string. It then deletes the project's record through
 * ProjectDao using the adapter's imageLoader and context. Finally it drops the matching DTO from
 * the adapter's items and redraws the list.
 */
package app.ui.gallery;

import android.content.DialogInterface;

import app.data.dao.ProjectDao;
import app.billing.AuthManager;

import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.models.ProjetoDTO;

import com.talranix.eltara.core.beans.Projeto;

import java.io.File;

public class DeleteProjectClickListener implements DialogInterface.OnClickListener {

    public final Projeto project;
    public final GaleriaProjetosAdapter adapter;
    public final ProjetoDTO dto;

    public DeleteProjectClickListener(GaleriaProjetosAdapter adapter, Projeto project, ProjetoDTO dto) {
        this.adapter = adapter;
        this.project = project;
        this.dto = dto;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        /* Remove File from local storage */
        String path, uri = this.project.imageUri.toString();
        // Rebuilds a path from the URI's segments: every segment is followed by "/", except that
        // any segment containing "png" becomes "<id>_backup.png". For segments storage, img, 5.png
        // and id 5 this gives "storage/img/5_backup.png".
        path = "";
        for (String folder : this.project.imageUri.getPathSegments())
            if (folder.contains("png"))
                path += this.project.id + "_backup.png";
            else
                path += folder + "/";

        File refFile = new File(path);
        // The boolean result of delete is ignored, so a missing file raises no error here.
        refFile.delete();

        refFile = new File(uri);
        refFile.delete();

        /* Remove project entry */
        ProjectDao.deleteProject(
                this.adapter.imageLoader, this.adapter.context, this.project.id);
        AuthManager.instance.user.getUid();

        // The DTO is removed only when the list holds it, and notifyDataSetChanged then redraws
        // every row.
        if (this.adapter.items.contains(this.dto)) {
            this.adapter.items.remove(this.dto);
        }
        this.adapter.notifyDataSetChanged();
    }
}
