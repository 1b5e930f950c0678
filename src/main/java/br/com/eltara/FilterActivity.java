/*
 * Shows a project's image through GPUImage on a GLTextureView, with a horizontal strip of filter
 * thumbnails below it. onCreate first takes the project from the intent extra "PROJETO". If that
 * is absent, it uses the last project id from Prefs and loads the project from the database. If
 * both fail, it finishes with result 0. Tapping a thumbnail swaps the preview's filter. Confirming
 * and saving are handled by the click listener in the generated binding, while close and back end
 * with result 0.
 */
package br.com.eltara;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.ui2.Prefs;

import br.com.eltara.adapters.HorizontalAdapter;
import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talranix.eltara.core.beans.Projeto;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GLTextureView;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;

public class FilterActivity extends BaseActivity implements HorizontalAdapter.FilterListener {
   @BindView(R.id.rvFilters)
   public RecyclerView recyclerViewFilters;
   @BindView(R.id.image)
   public GLTextureView textureView;
   /**
    * Created only when a project is found, so it stays null on the early-finish path.
    */
   public GPUImage editor;
   public long projectId;
   public Projeto project;
   public DatabaseHelper projectRepository;

   @OnClick
   public void close() {
      showLoadingDialog(true);
      // 0 is Activity.RESULT_CANCELED, so the caller receives no edited image.
      setResult(0);
      finish();
   }

   @Override
   public void onBackPressed() {
      close();
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_filters);
      ButterKnife.bind(this, getWindow().getDecorView());
      DatabaseHelper.init(this);
      this.projectRepository = DatabaseHelper.getInstance();

      // The launching intent must carry extras. When the "PROJETO" entry is absent, get returns
      // null and the fallback below runs.
      this.project = (Projeto)getIntent().getExtras().get("PROJETO");
      if (this.project == null) {
         this.projectId = Prefs.getLastProjectId(this);
         this.project = ProjectDao.getProject(this.projectRepository, this.projectId);
      }

      if (this.project == null) {
         setResult(0);
         finish();
      } else {
         this.project.reloadBitmap();

         // Only filters with the enabled flag set appear, and they keep the enum's declaration
         // order.
         ArrayList<HorizontalAdapter.Filter> filtros = new ArrayList<>();
         for (HorizontalAdapter.Filter filter : HorizontalAdapter.Filter.values())
            if (filter.enabled)
               filtros.add(filter);

         HorizontalAdapter filterAdapter = new HorizontalAdapter(this, filtros, this);
         // 200x200 mutable thumbnail for the filter previews
         Bitmap source = this.project.bitmap;
         int width = source.getWidth();
         int height = source.getHeight();
         float size = 200;
         Matrix matrix = new Matrix();
         // Each axis is scaled on its own, so the aspect ratio is not kept. For example, a
         // 4000x3000 bitmap gets factors 200/4000 = 0.05 and 200/3000 ≈ 0.0667, and both sides
         // come out as 200.
         matrix.postScale(size / width, size / height);
         Bitmap preview = Bitmap.createBitmap(source, 0, 0, width, height, matrix, false);
         filterAdapter.previewBitmap = preview.copy(preview.getConfig(), true);
         // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false means the items are not laid
         // out in reverse.
         LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this, 0, false);
         this.recyclerViewFilters.setLayoutManager(filterLayoutManager);
         this.recyclerViewFilters.setAdapter(filterAdapter);
         this.editor = new GPUImage(this);
         this.editor.setGLTextureView(this.textureView);
         // white background, image scaled to fit inside the view
         GPUImage editor = this.editor;
         editor.setBackgroundColor(255.0F, 255.0F, 255.0F);
         editor.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
         this.editor.setImage(this.project.bitmap);
      }
   }

   /** The tapped thumbnail's filter goes to the preview; confirm saves what it shows. */
   @Override
   public void onFilterSelected(HorizontalAdapter.Filter filter) {
      // filter.create() builds a new filter on each tap, and setFilter replaces the previous
      // filter rather than adding to it.
      this.editor.setFilter(filter.create());
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      // This relies on project having been set in onCreate. Only the id is written, under the same
      // key the intent extra uses.
      outState.putLong("PROJETO", this.project.id);
      super.onSaveInstanceState(outState);
   }
}
