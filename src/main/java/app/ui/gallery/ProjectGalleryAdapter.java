package app.ui.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.media.VideoFileUtils;
import app.billing.AuthManager;
import app.billing.NativeAdManager;

import br.com.eltara.free.R;

import com.google.android.gms.ads.nativead.NativeAd;
import com.talranix.eltara.core.beans.Projeto;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para exibir a galeria de projetos salvos.
 */
public class ProjectGalleryAdapter extends BaseAdapter {

    /* Sombra desenhada sobre as miniaturas */
    public static Paint shadePaint;
    public NativeAdManager adManager;
    public boolean adsInserted = false;
    public DatabaseHelper repository;
    public Context context;
    public List<Object> items = new ArrayList<>();

    static {
        // Shared by all adapters and built once. A white fill at alpha 180 of 255 lightens the
        // thumbnails it covers.
        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(Color.WHITE);
        shadePaint.setAlpha(180);
    }

    /**
     * Construtor da classe
     *
     * @param context contexto da aplicação
     */
    public ProjectGalleryAdapter(Context context, NativeAdManager manager) {
        this.context = context;
        // init must run before getInstance. AuthManager.instance.user must also be set, since
        // getUid is called on it directly.
        DatabaseHelper.init(context);
        repository = DatabaseHelper.getInstance();
        String userUid = AuthManager.instance.user.getUid();
        this.items.addAll(ProjectDao.listProjects(this.repository, userUid));
        this.adManager = manager;
        /* Insere anúncios à cada itens, para usuários não premium */
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan() && this.adManager != null && this.adManager.hasNativeAd()) {
            insertAds();
            this.adsInserted = true;
        }
    }

    /* ads stuff */

    public final void insertAds() {
        // size() is re-read on each pass as ads are added, so every ad follows two projects. Six
        // projects become P P A P P A P P, with ads at 2 and 5. Fewer than three items get no ads.
        for (int i = 2; i < this.items.size(); i += 3) {
               this.items.add(i, this.adManager.getNativeAd());
        }
        notifyDataSetChanged();
    }

    public final View getNativeAdView(View convertView, ViewGroup parent, int position) {
        NativeAdViewHolder adViewHolder;
        // There is already an ad view set
        if (convertView != null && convertView.getTag() instanceof NativeAd) {
            adViewHolder = (NativeAdViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(this.context).inflate(NativeAdManager.getLayoutId(), parent, false);
            adViewHolder = new NativeAdViewHolder(convertView);
            convertView.setTag(adViewHolder);
        }
        // The item at this position must be a NativeAd.
        NativeAdManager.populateNativeAdView((NativeAd) this.items.get(position), adViewHolder.nativeAdView);
        CardView view = adViewHolder.itemView.findViewById(NativeAdManager.getAdCardViewId());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height is set to wrap content on every bind, so a reused card sizes itself to the ad it
        // now shows.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.invalidate();
        return convertView;
    }

    @Override
    public int getCount() {
        // Counts inserted ads too, since items holds projects and NativeAd entries together.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = this.items.get(position);
        // Ads and any other non-Projeto item all share the id -1.
        return item instanceof Projeto? ((Projeto) item).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /*
         * Ads stuff
         */
        // insert ads below for non-premium users
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()
                && items.get(position) instanceof NativeAd) {
            return getNativeAdView(convertView, parent, position);
        }
        // Inserts ads here at most once per adapter, tracked by adsInserted. Insertion shifts
        // items, so this position is checked again for an ad.
        if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()
                && this.adManager != null && this.adManager.hasNativeAd()
                && !this.adsInserted) {
            insertAds();
            this.adsInserted = true;
            if (this.items.get(position) instanceof NativeAd) {
                return getNativeAdView(convertView, parent, position);
            }
        }

        /*
         * Project
         */
        ItemViewHolder holder;
        // Recyclando objetos para não travar a UI
        if (convertView != null && convertView
                .getTag() instanceof ItemViewHolder) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            // Referencia a View de linha q sera inserida
            convertView = LayoutInflater.from(this.context).
                    inflate(R.layout.galeria_item_old, parent, false);
            // Create a new ViewHolder
            holder = new ItemViewHolder();
            // Linkando referencia aos objetos da view linha
            holder.title = convertView.findViewById(R.id.galeriaItemText);
            holder.thumbnail = convertView.findViewById(R.id.galeriaItemView);
            // Inicializando propriedades do player
            holder.videoView = convertView.findViewById(R.id.galeriaItemVideoView);
            holder.videoView.setBackgroundColor(Color.TRANSPARENT);
            // Botão para remover projeto
            holder.removeButton = convertView.findViewById(R.id.galeriaItemRemoveButton);
            // Salvando a referencia dos novos objetos
            convertView.setTag(holder);
        }

        // Inicializando o bean Projeto que contém as informações sobre o projeto
        final Projeto projeto = (Projeto) this.items.get(position);
        // Obtendo largura da tela para redimensionar a miniatura
        Resources system = Resources.getSystem();
        DisplayMetrics dm = system.getDisplayMetrics();
        final int targetWidth = dm.widthPixels;
        // Loads the bitmap at screen width into projeto.bitmap. If it comes back null, the
        // thumbnail and video view are left untouched.
        projeto.loadScaledBitmap(targetWidth);
        Bitmap bitmap = projeto.bitmap;
        if(bitmap != null) {
            // INVISIBLE hides the video view but keeps its layout space.
            holder.videoView.setVisibility(View.INVISIBLE);
            // Recupera o path da pasta de vídeos
            String videoPath = context.getResources().getString(R.string.videos_folder);
            // Recupera a altura original da imagem para redimensionar
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            // Height follows the bitmap's aspect ratio at screen width. A 1000x500 bitmap on a
            // 1080-pixel screen gives 0.5 * 1080 = 540.
            float bitmapRatio = bitmapHeight / bitmapWidth;
            // Redimensionando imagem para ocupar a tela toda
            int targetHeight = Math.round(bitmapRatio * targetWidth);
            // Redimensiona o bitmap para exibição na tela
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // Canvas needs a mutable bitmap, hence the mutable ARGB_8888 copy that the shade is
            // drawn on.
            bitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Setando altura mínima para layout
            holder.thumbnail.setMinimumHeight(targetHeight);
            // For free-plan users the shade covers the bitmap's full bounds.
            if(!AuthManager.isStandardUser() && AuthManager.isFreePlan() &&
            /* Não sombreia o primeiro item da galeria */
            position > 0) {
                Canvas canvas = new Canvas(bitmap);
                Rect bounds = canvas.getClipBounds();
                canvas.drawRect(bounds, shadePaint);
            }
            // seta a imagem do card
            holder.thumbnail.setImageBitmap(bitmap);
            // Drops the project's bitmap reference after display. Each bind reloads it through
            // loadScaledBitmap.
            projeto.setBitmap(null);
        }

        holder.title.setText(projeto.name);
        // Listeners are set on every bind because a recycled row may now show a different project.
        // Each one captures this call's projeto and holder.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constrói uma caixa de diálogo para alterar o título do projeto
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
                // Mensagem de confirmação
                builder.setMessage(context.getString(R.string.campo_alterar_titulo));
                // The field starts with the current name, with the cursor placed at its end.
                final EditText input = new EditText(context);
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                input.setAllCaps(true);
                input.setTextColor(VideoFileUtils.getColorCompat(context, R.color.corTextoCinza));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setText(projeto.name);
                input.requestFocus();
                input.setSelection(input.getText().length());
                builder.setView(input);
                builder.setNeutralButton(context.getString(R.string.botao_salvar), new ProjectRenameClickListener(ProjectGalleryAdapter.this, input, projeto, holder.title));
                // Botão negativo do diálogo
                builder.setNegativeButton(context.getString(R.string.botao_cancelar), new ProjectCancelClickListener(ProjectGalleryAdapter.this));
                // Exibe o diálogo
                builder.show();
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constrói uma caixa de diálogo para remover o projeto
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
                // Mensagem de confirmação
                builder.setMessage(context.getString(R.string.msg_remover_projeto));
                // Botão positivo do diálogo
                builder.setPositiveButton(context.getString(R.string.botao_remover), new ProjectDeleteClickListener(ProjectGalleryAdapter.this, projeto));
                // Botão negativo do diálogo
                builder.setNegativeButton(context.getString(R.string.botao_cancelar), new ProjectDismissClickListener(ProjectGalleryAdapter.this));
                // Exibe o diálogo
                builder.show();
            }
        });

        return convertView;
    }

    /**
     * Classe interna para o padrão ViewHolder
     */
    public static class ItemViewHolder {

        /**
         * Filled once when the row is inflated, then stored as the view tag for reuse.
         */
        public TextView title;
        public ImageView thumbnail;
        public VideoView videoView;
        public ImageButton removeButton;
    }
}
