/*
 * When the delete prompt is confirmed, this removes an overlay. It unlinks the overlay from every
 * project row that uses it and touches each of those projects. It then deletes the overlay record
 * and removes the overlay's zip file and root folder from storage. Finally it reloads the stickers
 * list and closes the preview dialog. Each DAO step runs while holding that DAO singleton's
 * monitor, and cancelling does nothing.
 */
package b.a.a.v2.listeners;

import app.overlay.edit.StickersFragment;

import br.com.eltara.OverlayTabActivity;
import br.com.eltara.componentes.ConfirmDialog;
import br.com.eltara.views.dialog.PreviewOverlayDialog;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayProjeto;

import app.data.dao.OverlayDao;
import app.data.dao.OverlayProjectDao;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class OverlayDeleteConfirmListener implements ConfirmDialog.ConfirmListener {

    public final PreviewOverlayDialog dialog;

    public OverlayDeleteConfirmListener(PreviewOverlayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        OverlayProjectDao overlayProjectDao = OverlayProjectDao.getInstance();
        long overlayId = dialog.overlay.id;
        synchronized (overlayProjectDao) {
            // Remember the projects using this overlay before unlinking them
            ArrayList<Long> projectIds = new ArrayList<>();
            for (OverlayProjeto overlayProjeto : overlayProjectDao.findByOverlayId(overlayId)) {
                // The startTime field of each link row is collected as the project id. The
                // contains check keeps each project only once, even when several rows point to it.
                if (!projectIds.contains(overlayProjeto.startTime)) {
                    projectIds.add(Long.valueOf(overlayProjeto.startTime));
                }
            }
            // A single statement removes every link row for this overlay.
            overlayProjectDao.dbHelper.getWritableDatabase().delete("tb_overlay_projeto", "id_overlay = ?", new String[]{String.valueOf(overlayId)});
            for (Long projectId : projectIds) {
                // The projects are touched after the delete, using the ids saved beforehand,
                // because the links can no longer be looked up.
                ProjectDao.touchProject(overlayProjectDao.dbHelper, projectId);
            }
        }
        OverlayDao overlayDao = OverlayDao.getInstance();
        long deletedOverlayId = dialog.overlay.id;
        synchronized (overlayDao) {
            // deleteByIds takes a list, so the single id is wrapped in one.
            CopyOnWriteArrayList<Long> overlayIds = new CopyOnWriteArrayList<>();
            overlayIds.add(Long.valueOf(deletedOverlayId));
            overlayDao.deleteByIds(overlayIds);
        }
        File zipTargetDownload = dialog.overlay.getFile(dialog.activity, Overlay.FileKind.ZIP_MAIN);
        File rootTargetDir = dialog.overlay.getFile(dialog.activity, Overlay.FileKind.ROOT);
        // Each path is removed only if it exists: its contents are deleted recursively and then
        // the path itself is deleted.
        if (zipTargetDownload.exists()) {
            VideoFileUtils.deleteRecursively(zipTargetDownload);
            zipTargetDownload.delete();
        }
        if (rootTargetDir.exists()) {
            VideoFileUtils.deleteRecursively(rootTargetDir);
            rootTargetDir.delete();
        }
        ((StickersFragment) dialog.host).loadOverlays(true);
        // The activity's static reference is cleared before closing, so it no longer holds this
        // dialog.
        OverlayTabActivity.previewOverlayDialog = null;
        dialog.closeDialog();

    }

    @Override
    public void onCancel() {
    }
}
