/*
 * Feeds a RecyclerView with project rows and, for free-plan users who are not standard users,
 * native ad rows. For each project row it loads the stored Projeto from the database helper, loads
 * the image through Glide and shows the description as the title. Taps go to the inner holder: the
 * title opens a rename dialog, the image returns the project id to the hosting GaleriaActivity or
 * starts a purchase, the remove button asks before deleting, and the cloud button uploads the
 * image to Firebase Storage. Dialog outcomes are handled by listener objects that receive this
 * adapter.
 */
package br.com.eltara.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.AuthManager;
import app.billing.BillingManager;
import app.billing.NativeAdManager;
import app.ui.gallery.CancelClickListener;
import app.ui.gallery.DeleteProjectClickListener;
import app.ui.gallery.DismissClickListener;
import app.ui.gallery.DownloadUrlListener;
import app.ui.gallery.NativeAdViewHolder;
import app.ui.gallery.RenameClickListener;
import app.ui.gallery.UploadFailureListener;

import br.com.eltara.GaleriaActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.ProjetoDTO;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.NativeAd;
import com.talranix.eltara.core.beans.Projeto;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GaleriaProjetosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list in which ProjetoDTO entries are project rows and any other entry is treated as a
     * native ad with view type 1.
     */
    public List<Object> items;
    public Context context;
    public ProjectListener listener;
    /**
     * Shared database helper singleton, used on every bind to read the full Projeto.
     */
    public DatabaseHelper imageLoader;
    public static Paint overlayPaint;

    static {
        // Class-wide paint with a white, anti-aliased fill at alpha 180 of 255, which is about 70%
        // opaque.
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(180);
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list do not alter the
     * adapter; the DTO objects themselves are shared.
     */
    public GaleriaProjetosAdapter(Context context, List<ProjetoDTO> objects, ProjectListener listener) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(objects);

        this.listener = listener;
        imageLoader = DatabaseHelper.getInstance();

        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a ProjetoDTO at position 0 gives type 2, and a NativeAd at position 1 gives
        // type 1.
        Object item = items.get(position);
        if (item instanceof ProjetoDTO) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        // The ad branch runs only for free-plan users who are not standard users; everyone else
        // gets the project-row binding.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && viewType == 1) {
            NativeAdManager.populateNativeAdView((NativeAd) items.get(position), ((NativeAdViewHolder) holder).nativeAdView);
            NativeAdManager.setupViewHolder(holder);
        } else {
            GaleriaViewHolder galeriaViewHolder = (GaleriaViewHolder) holder;
            galeriaViewHolder.projetoDto = (ProjetoDTO) items.get(position);
            // The project is read by id on each bind, and both the DTO and the Projeto are kept
            // because the click handlers use fields from each.
            galeriaViewHolder.projeto = ProjectDao.getProject(imageLoader, galeriaViewHolder.projetoDto.projectId);

            // The video view stays hidden and transparent, so only the image shows the project
            // preview.
            galeriaViewHolder.videoView.setBackgroundColor(Color.TRANSPARENT);
            galeriaViewHolder.videoView.setVisibility(View.INVISIBLE);

            Resources.getSystem();

            // resolve the request manager from the fragment or activity that hosts the item view
            RequestManager requestManager = Glide.with(galeriaViewHolder.itemView);
            // Glide ties the request to the item view's lifecycle and replaces any earlier load
            // into the same ImageView.
            requestManager.load(galeriaViewHolder.projetoDto.uri).into(galeriaViewHolder.imageView);
            galeriaViewHolder.tituloTextView.setText(galeriaViewHolder.projetoDto.description);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This must match the condition in onBindViewHolder, so that an ad holder is only created
        // when binding will treat the row as an ad.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(NativeAdManager.getLayoutId(), parent, false));
        }
        View view = inflater.inflate(R.layout.galeria_item, parent, false);
        return new GaleriaViewHolder(view);
    }

    public interface ProjectListener {
    }

    /**
     * The class is not static so its click handlers can use the adapter's context and listener.
     */
    public class GaleriaViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.galeriaItemView)
        public ImageView imageView;
        @BindView(R.id.galeriaItemVideoView)
        public VideoView videoView;
        @BindView(R.id.galeriaItemText)
        public TextView tituloTextView;

        /**
         * Both are set in onBindViewHolder and read by the click handlers, so they are null until
         * the first bind.
         */
        public Projeto projeto;
        public ProjetoDTO projetoDto;

        public GaleriaViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Opens a dialog with an EditText that holds the current project name, with the cursor
         * placed at its end. Save hands the EditText, the project and the title view to
         * RenameClickListener.
         */
        public void onClickTitulo() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setMessage(context.getString(R.string.campo_alterar_titulo));
            EditText text = new EditText(context);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // All-caps changes only how the text is displayed; the text read back keeps the case
            // it was typed in.
            text.setAllCaps(true);
            text.setTextColor(VideoFileUtils.getColorCompat(context, R.color.corTextoCinza));
            // The value -1 is MATCH_PARENT for both width and height.
            text.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            text.setText(projeto.name);
            text.requestFocus();
            text.setSelection(text.getText().length());
            builder.setView(text);
            builder.setNeutralButton(context.getString(R.string.botao_salvar),
                    new RenameClickListener(GaleriaProjetosAdapter.this, text, projeto, tituloTextView));
            builder.setNegativeButton(context.getString(R.string.botao_cancelar),
                    new CancelClickListener(GaleriaProjetosAdapter.this));
            builder.show();
        }

        public void onClickItemView() {
            int projectId = projetoDto.projectId;
            int adapterPosition = getAdapterPosition();
            // The listener must be the hosting GaleriaActivity, because it is cast to that type to
            // store the chosen id and to finish it.
            GaleriaActivity activity = (GaleriaActivity) listener;
            activity.selectedProjectId = projectId;
            // On the free plan only the project at position 0 can be opened. Tapping any later
            // position, for example 3, starts a purchase flow with request code 1 instead.
            if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && adapterPosition > 0) {
                BillingManager.startPurchaseForResult(activity, 1, null);
            } else {
                // The id is read back from the activity and sent as the long extra "idProjeto"
                // with result -1 (Activity.RESULT_OK), and then the gallery finishes.
                long selectedProjectId = activity.selectedProjectId;
                Intent intent = new Intent();
                intent.putExtra("idProjeto", selectedProjectId);
                activity.setResult(-1, intent);
                activity.finish();
            }
        }

        public void onClickRemover() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
            builder.setMessage(context.getString(R.string.msg_remover_projeto));
            // Only the positive button passes the project and its DTO to
            // DeleteProjectClickListener; the negative button dismisses the dialog.
            builder.setPositiveButton(context.getString(R.string.botao_remover),
                    new DeleteProjectClickListener(GaleriaProjetosAdapter.this, projeto, projetoDto));
            builder.setNegativeButton(context.getString(R.string.botao_cancelar),
                    new DismissClickListener(GaleriaProjetosAdapter.this));
            builder.show();
        }

        public void onClickUploadProject() {
            // The storage path is userImages/<title>/<id>/<name>.jpg; for example, title "A", id 7
            // and name "B" give userImages/A/7/B.jpg.
            StorageReference reference = FirebaseStorage.getInstance().getReference()
                    .child(new StringBuilder("userImages/").append(projeto.title).append("/").append(projeto.id)
                    .append("/").append(projeto.name).append(".jpg").toString());
            // Only the path of imageUri is used, wrapped again as a file Uri for putFile.
            Uri uri = Uri.fromFile(new File(projeto.imageUri.getPath()));
            UploadTask uploadTask = reference.putFile(uri);
            DownloadUrlListener urlListener = new DownloadUrlListener(this);
            // The success listener and the failure listener are both attached after the task is
            // created and started.
            uploadTask.addOnSuccessListener(urlListener);
            // The outcome handlers receive this holder, so they can reach its project and views.
            UploadFailureListener failureListener = new UploadFailureListener(this);
            uploadTask.addOnFailureListener(failureListener);
        }
    }

}
