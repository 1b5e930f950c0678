/*
 * Binds FilterActivity's texture view and filter list, and wires three buttons. Close and back
 * both call close. The confirm listener holds the whole save logic itself. It renders the GPUImage
 * output with the current filter and writes it through BitmapUtils.saveToCachePng. It then returns
 * the resulting Uri with RESULT_OK and finishes. When there is a null bitmap or an exception, it
 * dismisses the loading dialog, shows error_load_content as a long toast, and leaves the activity
 * open so the user can try again.
 */
package br.com.eltara;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.cyberagent.android.gpuimage.GLTextureView;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import app.media.BitmapUtils;

public class FilterActivity_ViewBinding implements Unbinder {
    public View closeView;
    public View backView;
    public View confirmView;

    @UiThread
    public FilterActivity_ViewBinding(final FilterActivity target, View source) {
        target.textureView = Utils.castView(Utils.findRequiredView(source, R.id.image, "field 'textureView'"), R.id.image, "field 'textureView'", GLTextureView.class);
        target.recyclerViewFilters = Utils.castView(Utils.findRequiredView(source, R.id.rvFilters, "field 'recyclerViewFilters'"), R.id.rvFilters, "field 'recyclerViewFilters'", RecyclerView.class);
        View close = Utils.findRequiredView(source, R.id.close_project_filters, "method 'close'");
        this.closeView = close;
        close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });

        // This second control also calls close, so both buttons cancel in the same way.
        View back = Utils.findRequiredView(source, R.id.btVoltarFilterImage, "method 'close'");
        this.backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });

        // The description names 'confirmEdition', but no such method is called; the listener below
        // does the work itself.
        View confirm = Utils.findRequiredView(source, R.id.confirm_project_filters, "method 'confirmEdition'");
        this.confirmView = confirm;
        confirm.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                FilterActivity activity = target;
                // The dialog is shown first because rendering and saving run right here, on the
                // thread that delivers the click. Only the two failure paths dismiss it; on
                // success the activity finishes.
                activity.showLoadingDialog(true);
                GPUImage editor = activity.editor;
                // The image is rendered with whatever filter onFilterSelected last set, or with
                // the default GPUImage filter if no thumbnail was tapped.
                Bitmap bitmap = editor.getBitmapWithFilterApplied();

                if (bitmap != null) {
                    try
                    {
                        Intent intent = new Intent();
                        // The Uri that saveToCachePng returns becomes the result intent's data,
                        // and the caller reads the edited image from it.
                        intent.setData(BitmapUtils.saveToCachePng(activity, bitmap, "FilterActivity", activity.getResources().getString(R.string.temp_folder)));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                    catch (Exception ex)
                    {
                        // An exception from saving, building the result or finishing is sent to
                        // Crashlytics. The user then sees the same message as in the null-bitmap
                        // case.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        activity.dismissDialog();

                        Toast.makeText(
                                activity,
                                R.string.error_load_content,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
                else
                {
                    // Nothing is reported to Crashlytics on this path, only the toast.
                    activity.dismissDialog();
                    Toast.makeText(
                            activity,
                            R.string.error_load_content,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

        });

    }

    /**
     * The listeners set above stay attached after this call.
     */
    @Override
    public void unbind() {
    }
}
