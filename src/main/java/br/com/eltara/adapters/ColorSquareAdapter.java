/*
 * Shows a row of colour swatches and keeps one of them marked as selected. onBindViewHolder tints
 * each swatch with its own colour and draws a highlight behind the row at selectedPosition. Both
 * selectColor and a tap on a swatch move that position and redraw every row. A tap also pushes the
 * colour to the activity passed in as the listener, together with that activity's current
 * intensity.
 */
package br.com.eltara.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.BitmapUtils;

import br.com.eltara.SkyActivity;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class ColorSquareAdapter extends RecyclerView.Adapter {

    public ArrayList<Integer> colors;
    /**
     * Starts at 0, so the first swatch is highlighted until selectColor or a tap changes it.
     */
    public int selectedPosition;
    public ColorPickListener listener;

    public ColorSquareAdapter(ArrayList<Integer> colors, ColorPickListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ColorHolderView view = (ColorHolderView)holder;
        int viewType = getItemViewType(position);

        int color = colors.get(position);

        // The position and colour are kept in the holder so that its click handler knows which
        // swatch was tapped.
        view.position = position;
        view.color = color;

        Context context = view.itemView.getContext();
        // Unselected rows get padraoClaro behind them, and the selected row gets padraoDestaque.
        int tintColor = ContextCompat.getColor(context, selectedPosition != view.position ? R.color.padraoClaro : R.color.padraoDestaque);
        Drawable selectedBackground = BitmapUtils.getTintedDrawable(context, R.drawable.rv_color_item, tintColor);
        view.selected.setBackground(selectedBackground);

        // The same shape drawable, tinted with the row's own colour, fills the swatch.
        Drawable colorBackground = BitmapUtils.getTintedDrawable(context, R.drawable.rv_color_item, color);
        view.colorButton.setBackground(colorBackground);

        view.setIsRecyclable(true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ColorSquareAdapter.ColorHolderView(inflater.inflate(
                R.layout.content_rv_color_square,
                parent,
                false));
    }

    /**
     * Highlights the row of the given colour (the first row when the colour is not in the list).
     */
    public void selectColor(int color) {
        // indexOf returns -1 for an absent colour, and Math.max raises that to 0. Example: with
        // colors [A, B, C], selectColor(C) gives 2.
        selectedPosition = Math.max(0, colors.indexOf(color));
        notifyDataSetChanged();
    }

    public class ColorHolderView extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.selected)
        public RelativeLayout selected;

        @BindView(R.id.itemImage)
        public ImageButton colorButton;

        public int position;
        public int color;

        public ColorHolderView(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            colorButton.setOnClickListener(this);

            Context context = itemView.getContext();

        }

        @Override
        public void onClick(View view) {
            int color = this.color;
            selectedPosition = this.position;

            // Every row is redrawn because both the old and the new selected rows change their
            // highlight.
            ColorSquareAdapter.this.notifyDataSetChanged();
            if (listener != null) {
                // The listener is used as a SkyActivity, and the colour is applied only while its
                // skyDto is set.
                SkyActivity activity = (SkyActivity) listener;

                if (activity.skyDto != null) {
                    activity.selectedColor = color;
                    activity.applyColorFilter(color, activity.intensity);
                }
            }
        }
    }

    /**
     * Declares no methods; it serves only as the type of the listener field.
     */
    public interface ColorPickListener {

    }
}
