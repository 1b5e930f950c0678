/*
 * Shows a list of colour strings as tinted swatches in a RecyclerView, and turns a tap on a swatch
 * into a text colour for the overlay text field of the hosting activity. onCreateViewHolder
 * captures the parent's context. Each view holder registers itself as its row's click listener. On
 * a tap it uses that context to find the overlay text view and recolour it, then stores the same
 * colour string on the listener. onCreateViewHolder always runs before any holder exists, so the
 * context is set by the time a click arrives.
 */
package app.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.OverlayInputTextActivity;
import br.com.eltara.free.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    /**
     * Each entry must be accepted by Color.parseColor, for example "#FF0000" or "red"; any other
     * string throws IllegalArgumentException in both binding and clicking.
     */
    public List<String> colors;
    /**
     * Assigned on every onCreateViewHolder; the click handler casts it to Activity, so the
     * RecyclerView must sit inside an activity's context.
     */
    public Context context;
    /**
     * Must actually be an OverlayInputTextActivity, because the click handler casts it to that
     * class to store the chosen colour.
     */
    public OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
    }
     public ColorAdapter(List<String> colors, OnColorSelectedListener listener) {
         this.colors = colors;
         this.listener = listener;
     }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        // The colour filter tints the swatch image, so one layout serves every colour.
        colorHolder.colorImage.setColorFilter(Color.parseColor(colors.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View resultView = inflater.inflate(R.layout.sample_color_item_view, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(resultView);
        return viewHolder;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView colorImage;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorImage = itemView.findViewById(R.id.SampleColorImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While an item is being removed or a layout is pending, getAdapterPosition gives
            // NO_POSITION, and the guard below ignores such taps.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                String color = colors.get(position);
                // The overlay view is looked up afresh on each tap from the activity, not from the
                // row; the activity layout must contain edit_text_overlay.
                TextView overlayInputText = ((Activity) context).findViewById(R.id.edit_text_overlay);
                overlayInputText.setTextColor(Color.parseColor(color));
                ((OverlayInputTextActivity)listener).textColor = color;
            }
        }
    }

}
