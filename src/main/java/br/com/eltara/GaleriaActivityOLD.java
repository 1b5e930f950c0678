/*
 * Older grid-based project picker. For users who are not standard and are on the free plan,
 * onCreate starts loading a native ad. The ad manager is passed to ProjectGalleryAdapter, and
 * stays null for everyone else. A tap records the item id. For those free users, any position
 * after the first opens PurchaseProductsActivity with request code 1, and the recorded id is
 * returned only once that screen reports RESULT_OK. In every other case the tap returns the id
 * under "idProjeto" at once.
 */
package br.com.eltara;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.core.BaseActivity;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.ui.gallery.ProjectGalleryAdapter;

import br.com.eltara.free.R;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class GaleriaActivityOLD extends BaseActivity {
   public GridView galleryGrid;
   public ProjectGalleryAdapter galleryAdapter;
   public long selectedProjectId;
   /**
    * Holds the native ad manager. It is null unless the free-plan, non-standard condition holds,
    * and the adapter receives it either way.
    */
   public NativeAdManager localProjectStore;

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // super runs first here, and only request 1 with RESULT_OK ends the picker.
      if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
         long selectedProjectId = this.selectedProjectId;
         Intent returnIntent = new Intent();
         returnIntent.putExtra("idProjeto", selectedProjectId);
         setResult(Activity.RESULT_OK, returnIntent);
         finish();
      }
   }

   @OnClick(R.id.btBack)
   public void onClickBack(View btBack) {
      onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle("");
      setContentView(R.layout.activity_galeria_old);
      ButterKnife.bind(this, getWindow().getDecorView());
      Toolbar toolbar = findViewById(R.id.menuBarGaleria);
      setSupportActionBar(toolbar);
      // Same condition as in the tap handler, so ads load for exactly the users who face the
      // purchase gate.
      if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
         this.localProjectStore = new NativeAdManager(getApplicationContext());
         this.localProjectStore.loadNativeAd();
      }
      // 1024 is FLAG_FULLSCREEN, which hides the status bar.
      getWindow().addFlags(1024);
      this.galleryGrid = (GridView)this.findViewById(R.id.galeria);
      this.galleryAdapter = new ProjectGalleryAdapter(this, this.localProjectStore);
      this.galleryGrid.setAdapter(this.galleryAdapter);
      this.galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The id is stored before branching so that onActivityResult can return it after a
            // purchase completes.
            GaleriaActivityOLD.this.selectedProjectId = id;
            // Position 0 stays free for free users. For example, a tap at position 2 opens the
            // purchase screen, while position 0 returns its id directly.
            if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && position > 0) {
               Intent purchaseIntent = new Intent(GaleriaActivityOLD.this, PurchaseProductsActivity.class);
               purchaseIntent.putExtra("INTENT_MIN_STANDARD", true);
               GaleriaActivityOLD.this.startActivityForResult(purchaseIntent, 1);
            } else {
               long selectedProjectId = GaleriaActivityOLD.this.selectedProjectId;
               Intent returnIntent = new Intent();
               returnIntent.putExtra("idProjeto", selectedProjectId);
               GaleriaActivityOLD.this.setResult(Activity.RESULT_OK, returnIntent);
               GaleriaActivityOLD.this.finish();
            }
         }
      });
   }

   @Override
   public void onLowMemory() {
      // System.gc only suggests a collection before super handles the low-memory callback.
      Runtime.getRuntime().gc();
      super.onLowMemory();
   }
}
