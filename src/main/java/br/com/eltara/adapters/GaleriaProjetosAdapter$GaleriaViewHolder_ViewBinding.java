package br.com.eltara.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.UiThread;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

/**
 * Looks up the holder's views by id and wires each clickable view to its holder method.
 */
public class GaleriaProjetosAdapter$GaleriaViewHolder_ViewBinding implements Unbinder {
    public View tituloView;
    public View itemImageView;
    public View removeView;
    public View cloudView;

    @UiThread
    public GaleriaProjetosAdapter$GaleriaViewHolder_ViewBinding(final GaleriaProjetosAdapter.GaleriaViewHolder holder, View view) {
        // Each lookup passes a description string that names the field and method it serves.
        View view2 = c_2.c(view, R.id.galeriaItemText, "field 'tituloTextView' and method 'onClickTitulo'");
        holder.tituloTextView = c_2.b(view2, R.id.galeriaItemText, "field 'tituloTextView'", TextView.class);
        // These fields keep the clickable views referenced for as long as this binding exists.
        this.tituloView = view2;
        view2.setOnClickListener(new b_2() {
            @Override
            public void a(View view) {
                holder.onClickTitulo();
            }
        });
        View view3 = c_2.c(view, R.id.galeriaItemView, "field 'imageView' and method 'onClickItemView'");
        holder.imageView = c_2.b(view3, R.id.galeriaItemView, "field 'imageView'", ImageView.class);
        this.itemImageView = view3;
        view3.setOnClickListener(new b_2() {
            @Override
            public void a(View view) {
                holder.onClickItemView();
            }
        });
        // The video view gets no click handler.
        holder.videoView = c_2.b(c_2.c(view, R.id.galeriaItemVideoView, "field 'videoView'"), R.id.galeriaItemVideoView, "field 'videoView'", VideoView.class);
        View view4 = c_2.c(view, R.id.galeriaItemRemoveButton, "field 'btRemover' and method 'onClickRemover'");
        // The remove and cloud buttons are looked up and type-checked but never stored on the
        // holder. Only their click handlers matter.
        ImageButton removeButton = c_2.b(view4, R.id.galeriaItemRemoveButton, "field 'btRemover'", ImageButton.class);
        this.removeView = view4;
        view4.setOnClickListener(new b_2() {
            @Override
            public void a(View view) {
                holder.onClickRemover();
            }
        });
        View view5 = c_2.c(view, R.id.btcloud, "field 'btCloud' and method 'onClickUploadProject'");
        ImageView cloudButton = c_2.b(view5, R.id.btcloud, "field 'btCloud'", ImageView.class);
        this.cloudView = view5;
        view5.setOnClickListener(new b_2() {
            @Override
            public void a(View view) {
                holder.onClickUploadProject();
            }
        });
    }
}
