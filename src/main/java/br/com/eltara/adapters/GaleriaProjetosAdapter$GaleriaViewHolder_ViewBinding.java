/*
 * Connects one gallery item layout to a GaleriaViewHolder. It looks up the title text, image,
 * video, remove button and cloud button by id, and stores the title, image and video views on the
 * holder. Clicks on the title, image, remove and cloud views go to the holder's handlers through
 * debouncing listeners. Those four clickable views are kept in fields so that unbind can later
 * detach their listeners and drop the references.
 */
package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GaleriaProjetosAdapter$GaleriaViewHolder_ViewBinding implements Unbinder {
    /**
     * Each of these clicked views is set once in the constructor and read only by unbind.
     */
    public View tituloView;
    public View itemImageView;
    public View removeView;
    public View cloudView;

    @UiThread
    public GaleriaProjetosAdapter$GaleriaViewHolder_ViewBinding(final GaleriaProjetosAdapter.GaleriaViewHolder holder, View view) {
        // findRequiredView fails with the quoted field and method names in its message when the id
        // is absent, so the layout must contain all five ids.
        View view2 = Utils.findRequiredView(view, R.id.galeriaItemText, "field 'tituloTextView' and method 'onClickTitulo'");
        holder.tituloTextView = Utils.castView(view2, R.id.galeriaItemText, "field 'tituloTextView'", TextView.class);
        this.tituloView = view2;
        // The debouncing listener ignores a rapid repeat click, so one quick double tap cannot
        // open two dialogs or start two uploads.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.onClickTitulo();
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.galeriaItemView, "field 'imageView' and method 'onClickItemView'");
        holder.imageView = Utils.castView(view3, R.id.galeriaItemView, "field 'imageView'", ImageView.class);
        this.itemImageView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.onClickItemView();
            }
        });
        // The video view gets no click handler, so it needs no field for unbind.
        holder.videoView = Utils.castView(Utils.findRequiredView(view, R.id.galeriaItemVideoView, "field 'videoView'"), R.id.galeriaItemVideoView, "field 'videoView'", VideoView.class);
        View view4 = Utils.findRequiredView(view, R.id.galeriaItemRemoveButton, "field 'btRemover' and method 'onClickRemover'");
        ImageButton removeButton = Utils.castView(view4, R.id.galeriaItemRemoveButton, "field 'btRemover'", ImageButton.class);
        this.removeView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.onClickRemover();
            }
        });
        View view5 = Utils.findRequiredView(view, R.id.btcloud, "field 'btCloud' and method 'onClickUploadProject'");
        ImageView cloudButton = Utils.castView(view5, R.id.btcloud, "field 'btCloud'", ImageView.class);
        this.cloudView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                holder.onClickUploadProject();
            }
        });
    }

    /**
     * Each listener is detached before its field is cleared; call this once only, because every
     * field is null afterwards.
     */
    @Override
    public void unbind() {
        tituloView.setOnClickListener(null);
        tituloView = null;
        itemImageView.setOnClickListener(null);
        itemImageView = null;
        removeView.setOnClickListener(null);
        removeView = null;
        cloudView.setOnClickListener(null);
        cloudView = null;
    }
}
