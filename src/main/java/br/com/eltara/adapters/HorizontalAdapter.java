/*
 * Feeds a RecyclerView with one image per filter, each drawn by applying that filter to the shared
 * preview bitmap through GPUImage. previewBitmap must be set before the first view is created,
 * because it sizes every item and is the source of every thumbnail. A tap on an item passes its
 * Filter constant to the listener given at construction. The Filter enum maps each constant to a
 * new GPUImage filter object.
 */
package br.com.eltara.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The filter strip of FilterActivity: one thumbnail per filter, drawn from previewBitmap; a tap
 * hands the filter to the listener.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.FilterHolder> {

    public final Context context;
    public final ArrayList<Filter> filters;
    public final FilterListener listener;
    public Bitmap previewBitmap;

    public HorizontalAdapter(Context context, ArrayList<Filter> filters, FilterListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Every item takes the preview bitmap's pixel size; a null previewBitmap throws here.
        image.setLayoutParams(new RecyclerView.LayoutParams(previewBitmap.getWidth(), previewBitmap.getHeight()));
        return new FilterHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        final Filter filter = filters.get(position);
        // A new GPUImage renders the thumbnail on every bind, so scrolling back to an item draws
        // it again.
        GPUImage thumbnail = new GPUImage(context);
        thumbnail.setFilter(filter.create());
        holder.image.setImageBitmap(thumbnail.getBitmapWithFilterApplied(previewBitmap));
        // The listener is set again on each bind, so a recycled view reports the filter it now
        // shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterSelected(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so outside changes to it need a notify call to reach the
        // view.
        return filters.size();
    }

    public enum Filter {
        NORMAL(true), SEPIA(true), GRAYSCALE(true), SKETCH(true), VIGNETTE(true), INVERT(true);

        /**
         * Every constant passes true here.
         */
        public final boolean enabled;

        Filter(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Returns a new filter object on each call; NORMAL falls to the default branch, the base
         * GPUImageFilter, which leaves the image unchanged.
         */
        public GPUImageFilter create() {
            switch (this) {
                case SEPIA:
                    return new GPUImageSepiaToneFilter();
                case GRAYSCALE:
                    return new GPUImageGrayscaleFilter();
                case SKETCH:
                    return new GPUImageSketchFilter();
                case VIGNETTE:
                    return new GPUImageVignetteFilter();
                case INVERT:
                    return new GPUImageColorInvertFilter();
                default:
                    return new GPUImageFilter();
            }
        }
    }

    public interface FilterListener {
        void onFilterSelected(Filter filter);
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public FilterHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
