/*
 * Gallery screen for the signed-in user's projects. onCreate loads the local projects for the
 * session's user id from the database. It then requests the "projects" collection under the user's
 * Firestore document. The result goes to a GalleryLoadListener, which receives the shared
 * FirebaseInit instance and this activity as its host. When a child activity started with request
 * code 1 returns RESULT_OK, this activity finishes and passes selectedProjectId back under
 * "idProjeto".
 */
package br.com.eltara;

import com.google.firebase.firestore.DocumentReference;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.billing.AuthManager;
import app.firebase.FirebaseInit;
import app.firebase.FirestoreRepository;
import app.firebase.GalleryLoadListener;

import br.com.eltara.adapters.GaleriaProjetosAdapter;
import br.com.eltara.free.R;
import br.com.eltara.models.ProjetoDTO;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talranix.eltara.core.beans.Projeto;


import java.util.ArrayList;
import java.util.List;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;

public class GaleriaActivity extends BaseActivity implements FirebaseInit.GalleryHost, GaleriaProjetosAdapter.ProjectListener {
   public GaleriaProjetosAdapter galleryAdapter;
   /**
    * This id is what reaches the caller under "idProjeto" when request 1 succeeds.
    */
   public long selectedProjectId;

   public List<Projeto> projects;

   public RecyclerView galleryRecycler;
   public ProjetoDTO currentProjectDto;
   public List<ProjetoDTO> projectDtos;

   /**
    * projectDtos starts as an empty list rather than null, before any gallery result arrives.
    */
   public GaleriaActivity() {
      this.projectDtos = new ArrayList<>();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      // -1 is Activity.RESULT_OK; any other request code or result is only passed on to super.
      if (requestCode == 1 && resultCode == -1) {
         long selectedProjectId = this.selectedProjectId;
         Intent returnIntent = new Intent();
         returnIntent.putExtra("idProjeto", selectedProjectId);
         setResult(-1, returnIntent);
         finish();
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @OnClick(R.id.btBack)
   public void onClickBack(View btBack) {
      onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle("");
      setContentView(R.layout.activity_galeria);
      // Needs DatabaseHelper to be initialised and AuthManager.instance to have a session before
      // this activity is created.
      this.projects = ProjectDao.listProjects(DatabaseHelper.getInstance(), AuthManager.instance.session.getUserId());
      ButterKnife.bind(this, getWindow().getDecorView());
      Toolbar toolbar = findViewById(R.id.menuBarGaleria);
      setSupportActionBar(toolbar);
      // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, which hides the status bar.
      getWindow().addFlags(1024);
      this.galleryRecycler = this.findViewById(R.id.galeria);
      // Creates the shared FirebaseInit on first use, so the listener below always receives an
      // instance.
      if (FirebaseInit.instance == null) {
         FirebaseInit.instance = new FirebaseInit();
      }
      FirebaseInit instance = FirebaseInit.instance;
      // fetch the "projects" collection; the result is handled by GalleryLoadListener
      DocumentReference userDocument = FirestoreRepository.getInstance().userDocument();
      GalleryLoadListener loadListener = new GalleryLoadListener(instance, this);
      // The Firestore query is asynchronous, so the listener runs after onCreate has returned.
      userDocument.collection("projects").get().addOnCompleteListener(loadListener);
   }

   @Override
   public void onLowMemory() {
      // System.gc only suggests a collection; it does not guarantee memory is freed.
      Runtime.getRuntime().gc();
      super.onLowMemory();
   }
}
