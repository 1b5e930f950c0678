/*
 * Binds a group item layout to a GroupViewHolder by looking up the parent layout, the thumbnail
 * image and the folder-name text by id and casting each one to its expected type. A missing id or
 * a wrong view type fails with the quoted field name in the message. No listeners are attached
 * here, so unbind has nothing to release.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class GroupAdapter$GroupViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public GroupAdapter$GroupViewHolder_ViewBinding(GroupAdapter.GroupViewHolder groupViewHolder, View view) {
        groupViewHolder.groupParent = Utils.castView(Utils.findRequiredView(view, R.id.groupParent, "field 'groupParent'"), R.id.groupParent, "field 'groupParent'", RelativeLayout.class);
        groupViewHolder.ivThumb = Utils.castView(Utils.findRequiredView(view, R.id.folder_view, "field 'ivThumb'"), R.id.folder_view, "field 'ivThumb'", ImageView.class);
        groupViewHolder.txtFolderName = Utils.castView(Utils.findRequiredView(view, R.id.group_folder_name_info, "field 'txtFolderName'"), R.id.group_folder_name_info, "field 'txtFolderName'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
