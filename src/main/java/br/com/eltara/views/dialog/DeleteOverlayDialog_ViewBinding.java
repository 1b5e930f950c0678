/*
 * Wires the delete popup's views and buttons, and carries out the deletion when the confirm button
 * is clicked; close and cancel only dismiss. The confirm handler works through the OverlayActivity
 * passed as the dialog's listener. It removes the current item from the tools list and the overlay
 * view from the holder, then resets the project overlay's fields. Next it deletes the mask file,
 * the motion effects and the database row. The overlay's extracted frames are removed only when no
 * row in the same project still uses the overlay's code. Finally it refreshes the activity and
 * dismisses.
 */
package br.com.eltara.views.dialog;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.eltara.OverlayActivity;
import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.OverlayMotionEffect;
import com.talranix.eltara.core.beans.OverlayProjeto;

import app.data.dao.OverlayMotionDao;
import app.data.dao.OverlayProjectDao;
import app.media.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Define Delete dialog behavior
 */
public class DeleteOverlayDialog_ViewBinding implements Unbinder {

    @CallSuper
    public final void unbind() {
    }

    @UiThread
    public DeleteOverlayDialog_ViewBinding(DeleteOverlayDialog target, View view) {
        target.overlayIdLabel = Utils.castView(Utils.findRequiredView(view, R.id.overlay_name_code, "field 'overlayIdLabel'"), R.id.overlay_name_code, "field 'overlayIdLabel'", TextView.class);

        View btConfirm = Utils.findRequiredView(view, R.id.delete_btn_popup_img_overlay, "field 'btnConfirmDelete' and method 'onClickDeleteOverlay'");
        target.btnConfirmDelete = Utils.castView(btConfirm, R.id.delete_btn_popup_img_overlay, "field 'btnConfirmDelete'", Button.class);
        deleteButton = btConfirm;
        btConfirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Disabled first so a repeated tap cannot run the deletion twice; only the
                // constructor of a new dialog enables it again.
                target.btnConfirmDelete.setEnabled(false);

                DeleteOverlayDialog.DeleteListener listener = target.listener;
                OverlayProjeto projeto = target.overlayProjeto;

                // A listener that is not an OverlayActivity throws ClassCastException here, before
                // any data is removed.
                OverlayActivity oa = (OverlayActivity) listener;
                ToolsHorizontalOverlay tools = oa.overlayItensTools;
                // Removes whichever item the tools list marks as current, then clears that
                // selection so it no longer points at the removed item.
                tools.adapter.items.remove(tools.getItemAtual());
                tools.setItemAtual(null);
                tools.adapter.notifyDataSetChanged();

                // remove overlay from projeto layer
                OverlayHolderView holderView = oa.overlayHolderView;
                holderView.removeOverlay(holderView.currentOverlayView, true);

                // clear the overlay data
                projeto.zoom = 4.0F;
                projeto.motionIntensity = 0;
                projeto.motionDuration = 0;
                projeto.imageUri = null;

                // Ids are collected first so every motion row goes in one deleteByIds call; with
                // no motion effects the list is empty.
                List<OverlayMotionEffect> motionEffects = OverlayMotionDao.getInstance().findByOverlayProjectId(projeto.id);
                ArrayList<Long> motionEffectIds = new ArrayList<>();
                for (OverlayMotionEffect effect : motionEffects) {
                    motionEffectIds.add(effect.id);
                }
                // delete the mask
                try {
                    // Any failure, including a null maskUri, is caught and printed so the rest of
                    // the deletion still runs.
                    File maskFile = new File(projeto.maskUri.getPath());
                    maskFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // delete motion effects from database
                OverlayMotionDao.getInstance().deleteByIds(motionEffectIds);

                // actualy delete the overlay_projeto
                OverlayProjectDao projectDao = oa.databaseHelper;
                long projetoId = projeto.id;
                // Locking the DAO instance serializes this delete with other code that
                // synchronizes on the same object.
                synchronized (projectDao) {
                    CopyOnWriteArrayList<Long> projetoIds = new CopyOnWriteArrayList<>();
                    projetoIds.add(projetoId);
                    projectDao.deleteByIds(projetoIds);
                }

                Overlay overlay = projeto.overlay;
                oa.logOverlayChange(overlay, false);

                OverlayProjectDao usageDao = oa.databaseHelper;
                String code = overlay.name;
                // This startTime value is what the query below binds as id_projeto.
                long projectId = projeto.startTime;
                CopyOnWriteArrayList<OverlayProjeto> projetos;
                // Runs after the row delete above, so the deleted row is not counted; only other
                // rows of the same project whose overlay has the same code are found.
                synchronized (usageDao) {
                    projetos = new CopyOnWriteArrayList<>();
                    Cursor cursor = usageDao.dbHelper.getReadableDatabase()
                            .rawQuery("SELECT * FROM tb_overlay_projeto op LEFT JOIN tb_overlay o on op.id_overlay=o.id_overlay WHERE o.codigo= ? and op.id_projeto= ?",
                            new String[]{code, String.valueOf(projectId)});
                    // On an empty result moveToFirst returns false and the list stays empty, which
                    // is the case that removes the files below.
                    if (cursor.moveToFirst()) {
                        do {
                            projetos.add(usageDao.readProject(cursor));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                // delete overlay if not used in project
                if (projetos.size() == 0) {
                    File pathFramesHole = Overlay.resolveFile(oa, overlay.name, Overlay.FileKind.ZIP_MAIN);
                    // The directory is emptied before delete because File.delete does not remove a
                    // non-empty directory.
                    if (pathFramesHole.exists()) {
                        VideoFileUtils.clearDirectory(pathFramesHole);
                        pathFramesHole.delete();
                    }
                }

                oa.refreshHasOverlays();

                // The selection is cleared before updateDeleteButton so the button update sees no
                // selected overlay.
                oa.selectedOverlayView = null;
                oa.updateDeleteButton();

                // The dialog's dismiss override also cancels the preview timer.
                target.dismiss();
            }
        });

        target.imageViewOverlay = Utils.castView(Utils.findRequiredView(view, R.id.overlay_image_del_popup, "field 'imageViewOverlay'"), R.id.overlay_image_del_popup, "field 'imageViewOverlay'", ImageView.class);

        View close = Utils.findRequiredView(view, R.id.close_popup_overlay, "method 'onClickClose'");
        closeButton = close;
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Close touches no data; it only dismisses, which also stops the preview.
                target.dismiss();
            }
        });

        View cancel = Utils.findRequiredView(view, R.id.cancel_btn_popup_img_overlay, "method 'onClickCancel'");
        cancelButton = cancel;
        cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismiss();
            }
        });
    }

    /**
     * Views kept by the binding; the empty unbind leaves them and the target's fields in place.
     */
    public View closeButton;
    public View cancelButton;
    public View deleteButton;
}
