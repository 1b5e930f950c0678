/*
 * Shows a text-overlay editor on top of one project's image. onCreate reads the project id, loads
 * a scaled copy of the image and builds one sticker view and one tool-list item for each stored
 * text row, in "ordem" order. The screen acts as the listener for the seek bar, the tool list,
 * overlay taps and layout changes. Results from the text input screen come back through
 * onActivityResult: request code 1 inserts a new row at the end of the order and request code 2
 * updates the overlay being edited. The opacity seek bar (0..100) maps to alpha 25..255, and
 * releasing it or a drag writes the change to the text store.
 */
package br.com.eltara;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import app.core.BaseActivity;
import app.core.DismissDialogClickListener;
import app.core.DisplayConstants;
import app.core.OverlayDeleteClickListener;
import app.core.DismissDialogClickListener;
import app.core.OverlayFabHideRunnable;
import app.billing.AnalyticsTracker;
import android.graphics.Typeface;
import app.ui.gallery.StickerOptions;
import app.ui2.Prefs;
import app.sticker.events.StickerItem;
import app.sticker.events.StickerListener;
import sticker.v2.StickerView;
import sticker.v2.TextStickerView;
import sticker.v2.BaseStickerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;
import app.data.dao.TextProjectStore;
import app.media.BitmapUtils;
import app.media.VideoFileUtils;

import br.com.eltara.componentes.ui.ToolsHorizontalOverlay;
import br.com.eltara.configs.TextStickerConfig;
import br.com.eltara.free.R;
import br.com.eltara.views.OverlayHolderView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talranix.eltara.core.beans.Overlay;
import com.talranix.eltara.core.beans.Projeto;
import com.talranix.eltara.core.beans.TextoProjeto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Single listener for seek bar, tool-list, overlay-selection and layout events, so all of them act
 * on the same current overlay held by overlayHolderView.
 */
public class OverlayTextActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, StickerListener, OverlayHolderView.OverlaySelectionListener, View.OnLayoutChangeListener {
    @BindView(R.id.opacityValueLabel)
    public TextView opacityValueLabel;

    @BindView(R.id.seekOpacity)
    public SeekBar seekOpacity;

    @BindView(R.id.overlayHolderView)
    public OverlayHolderView overlayHolderView;

    @BindView(R.id.overlayItensTools)
    public ToolsHorizontalOverlay overlayItensTools;

    @BindView(R.id.imageBackgroundText)
    public ImageView imageBackgroundText;

    @BindView(R.id.opacity_components)
    public RelativeLayout opacityComponents;

    @BindView(R.id.layoutAddDelete)
    public ViewGroup layoutAddDelete;

    @BindView(R.id.layoutAddFirstOverlay)
    public LinearLayout layoutAddFirstOverlay;

    @BindView(R.id.btDeleteText)
    public ImageButton btDeleteText;

    @BindView(R.id.fabTutorialHelper)
    public FloatingActionButton fabTutorialHelper;

    /**
     * Row store for text overlays: query and updateText are used directly, and its inner dbHelper
     * gives raw database access for the ordering SQL.
     */
    public TextProjectStore dbHelper;
    public Projeto project;
    /**
     * Ratio of the loaded bitmap size to the full image size, set once in onCreate; positions and
     * sizes are divided by it before they are stored, so rows are in full-image units.
     */
    public float imageScale = 1.0f;
    public DatabaseHelper projectManager;
    /**
     * Backing list handed to the tool adapter; items are appended in the same calls that append
     * overlays, so bind and swap treat a tool position as an overlay index.
     */
    public LinkedList<StickerItem> stickerItems;
    public Handler handler = new Handler();
    /**
     * Kept so onStart can cancel a pending instance before posting a new one, which keeps at most
     * one of these queued.
     */
    public Runnable tutorialRunnable;

    /**
     * Icon for tool items; while it is null, addTextOverlay adds no tool item, and the edit branch
     * of onActivityResult loads it on demand.
     */
    @BindDrawable(R.drawable.ic_text)
    public Drawable stickerBM;

    /**
     * One dialog reused for every delete confirmation; deleteCurrentOverlay replaces its content
     * each time.
     */
    public Dialog deleteDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_overlay_text);
        // Binding must follow setContentView; the @BindView fields stay null until this call.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        // The helper must be initialised before getInstance is called.
        DatabaseHelper.init(this);
        projectManager = DatabaseHelper.getInstance();
        dbHelper = TextProjectStore.getInstance();
        deleteDialog = new Dialog(this);

        FirebaseAnalytics.getInstance(this);

        // The id is read under the same "PROJETO" key that onSaveInstanceState writes, so a
        // recreated activity reopens the same project.
        long projectId = getLongArg("PROJETO", savedInstanceState);
        this.project = ProjectDao.getProject(projectManager, projectId);

        // loadImageBounds fills imageWidth and imageHeight, and it is called again before each
        // read. The longer side is capped at 800: a 1600x1200 image gives maxSize 800 and
        // imageScale 0.5, a 600x900 image gives 800 and 0.889, and a 400x300 image gives 400 and
        // 1.0.
        this.project.loadImageBounds();
        int imageWidth = this.project.imageWidth;
        this.project.loadImageBounds();
        int maxSize;
        if (imageWidth > this.project.imageHeight) {
            this.project.loadImageBounds();
            maxSize = Math.min(800, this.project.imageWidth);
            this.project.loadImageBounds();
            this.imageScale = (float) maxSize / (float) this.project.imageWidth;
        } else {
            this.project.loadImageBounds();
            maxSize = Math.min(800, this.project.imageHeight);
            this.project.loadImageBounds();
            this.imageScale = (float) maxSize / (float) this.project.imageHeight;
        }
        // The bitmap is requested for the same maxSize used for imageScale, so stored coordinates
        // times imageScale land on this bitmap.
        this.project.loadScaledBitmap(maxSize);

        Bitmap bitmap = this.project.bitmap;
        this.imageBackgroundText.setImageBitmap(bitmap);
        DisplayConstants.initScreenMetrics(this);

        // Must exist before the loop below, because addTextOverlay appends to it.
        stickerItems = new LinkedList<>();
        overlayHolderView.setOverlaySelectionListener(this);
        this.overlayItensTools.setListener(this);
        this.overlayItensTools.setOverlayTypeEnum(Overlay.MediaType.Imagem);
        // Rows are read sorted by "ordem", and each overlay is added at the current overlay count,
        // so the stacking order follows the stored order.
        List<TextoProjeto> textOverlays = this.dbHelper.query("id_projeto=" + this.project.id, "ordem");
        for (TextoProjeto s : textOverlays) {
            addTextOverlay(s);
        }
        // addTextOverlay leaves the last item current and selected; these calls clear that, so the
        // screen opens with nothing selected.
        this.overlayHolderView.setCurrentEdit(null);
        this.overlayItensTools.setItemAtual(null);
        this.overlayItensTools.setEditable(false);

        this.clearToolSelection();
        this.seekOpacity.setOnSeekBarChangeListener(this);
        // Passing false disables only the seek bar; the panels still show whenever at least one
        // tool item exists.
        this.setControlsVisible(false);
        // Overlay scaling depends on the image view's measured size, which is only known after
        // layout.
        this.imageBackgroundText.addOnLayoutChangeListener(this);
        this.updateDeleteButton();
    }

    /**
     * Creates the sticker view for one stored row, applies its saved alpha and transform, and,
     * when the icon is available, appends a tool item that becomes the only selected one and
     * scrolls the list to it.
     */
    public final StickerView addTextOverlay(TextoProjeto textProject) {
        //adicionar o overlay de texto e restaurar os estados da tela;
        EditText textoOverlay = new EditText(this);
        textoOverlay.setText(textProject.text);
        textoOverlay.setTextColor(Color.parseColor(textProject.color));
        textoOverlay.setBackgroundColor(Color.parseColor(textProject.fontFamily));
        textoOverlay.setBackgroundResource(R.drawable.rounded_corners_padding);
        textoOverlay.getBackground().setColorFilter(Color.parseColor(textProject.fontFamily), PorterDuff.Mode.SRC_ATOP);
        textoOverlay.setTypeface(Typeface.create(textProject.fontName, Typeface.NORMAL));

        // The row's fontFamily field holds the background color string; onActivityResult writes it
        // to the corFundo column, and it is parsed as a color here.
        TextStickerConfig config = new TextStickerConfig(
                textProject.text,
                0,
                textProject.fontName,
                textProject.color,
                textProject.fontFamily,
                (int) textProject.fontSize);
        // The sticker shows the pre-rendered PNG at fontUri rather than drawing live text.
        config.bitmap = BitmapUtils.decodeUri(textProject.fontUri);
        // The insert index equals the current overlay count, so the new view goes on top, at the
        // end of the list.
        StickerView stickerView = this.overlayHolderView.addOverlay(config, textProject, this.overlayHolderView.overlayViews.size(), true);
        this.applyTextDto(stickerView);

        Drawable icon = this.stickerBM;
        if (icon != null) {
            String fontColor = config.backgroundColor;
            String textColor = config.color;
            // The item's position is the current tool count, which matches the overlay index just
            // used. Every existing item is unselected first.
            StickerItem item = new StickerItem(this.overlayItensTools.getmToolItens().size(), icon);
            Iterator<StickerItem> iterator = this.overlayItensTools.getmToolItens().iterator();
            while (iterator.hasNext()) {
                iterator.next().selected = false;
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // bad stored color stops the whole add.
            item.textColor = Color.parseColor(textColor);
            item.backgroundColor = Color.parseColor(fontColor);
            item.selected = true;
            this.stickerItems.add(item);
            this.overlayItensTools.setItemAtual(item);
            StickerOptions adapter = this.overlayItensTools.adapter;
            // The adapter is given stickerItems itself, so later changes to that list show after
            // the next notify.
            adapter.items = this.stickerItems;
            adapter.notifyDataSetChanged();
            this.overlayItensTools.recyclerView.smoothScrollToPosition(this.stickerItems.size() - 1);
            this.overlayItensTools.postInvalidate();
        }
        // Adding an overlay always leaves at least one tool item, so the panels show and the seek
        // bar is enabled.
        this.setControlsVisible(true);
        this.updateDeleteButton();
        return stickerView;
    }

    /**
     * Shows a confirmation with the current text's bitmap. It requires a current overlay that is a
     * TextStickerView, since the cast and getBitmap run on it.
     */
    public void deleteCurrentOverlay() {
        StickerView view = this.overlayHolderView.getCurrentOverlayView();
        // The back key and outside touches do not close the dialog, so only the listeners set on
        // its buttons can dismiss it.
        this.deleteDialog.setCancelable(false);
        this.deleteDialog.setCanceledOnTouchOutside(false);
        this.deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.deleteDialog.setContentView(R.layout.deleting_text_popup);
        ((ImageView) this.deleteDialog.findViewById(R.id.txt_image_popup)).setImageBitmap(((TextStickerView) view).getBitmap());
        Button deleteButton = this.deleteDialog.findViewById(R.id.delete_btn_popup_overlay);
        deleteButton.setOnClickListener(new OverlayDeleteClickListener(this));
        Button cancelButton = this.deleteDialog.findViewById(R.id.cancel_btn_popup_overlay);
        cancelButton.setOnClickListener(new DismissDialogClickListener(this));
        ((ImageView) this.deleteDialog.findViewById(R.id.close_popup_text)).setOnClickListener(new DismissDialogClickListener(this));
        this.deleteDialog.show();
    }

    /**
     * Panel visibility follows the tool item count, not the argument. With zero items the panels
     * are GONE and the first-overlay prompt shows; the argument only enables or disables the seek
     * bar.
     */
    public void setControlsVisible(boolean visible) {
        int subVisibility = this.overlayItensTools.getmToolItens().size() > 0 ? View.VISIBLE : View.GONE;
        this.opacityComponents.setVisibility(subVisibility);
        this.layoutAddDelete.setVisibility(subVisibility);
        this.overlayItensTools.setVisibility(subVisibility);
        this.seekOpacity.setEnabled(visible);
        this.layoutAddFirstOverlay.setVisibility(subVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Restores a sticker from its row. Opacity 0.5 gives alpha (int)127.5 = 127, and a stored
     * width of 300 on a 200-wide overlay gives scale 1.5, the inverse of what onEditReleased
     * stores.
     */
    public final void applyTextDto(StickerView stickerView) {
        TextoProjeto textProject = (TextoProjeto) stickerView.getDtoHolder();
        stickerView.setCurrentAlpha((int) (textProject.opacity * 255));
        float currentScale = textProject.width / stickerView.getOverlayWidth();
        ((BaseStickerView) stickerView).setTransform(textProject.x, textProject.y, currentScale, textProject.rotation);
    }

    /**
     * Sends an analytics event with the text length under "TAMANHO", named ADD_TEXTO or
     * REMOVE_TEXTO by the flag, and leaves a matching Crashlytics log line.
     */
    public final void trackTextEvent(TextoProjeto textProjeto, boolean add) {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);
        if (add) {
            Bundle bundle = new Bundle();
            bundle.putInt("TAMANHO", textProjeto.text.length());
            analytics.firebaseAnalytics.logEvent("ADD_TEXTO", bundle);
            FirebaseCrashlytics.getInstance().log("Add Text: " + textProjeto.text.length() + " chars");
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("TAMANHO", textProjeto.text.length());
            analytics.firebaseAnalytics.logEvent("REMOVE_TEXTO", bundle);
            FirebaseCrashlytics.getInstance().log("Remove Text: " + textProjeto.text.length() + " chars");
        }
    }

    public final void setOpacityProgress(@IntRange(from = 30, to = 255) int alphaValue) {
        // maps the alpha range 25..255 onto the 0..100 seek bar
        int alpha = Math.round((Math.max(25, Math.min(255, alphaValue)) - 25) * 100.0f / 230.0f);
        this.seekOpacity.setProgress(alpha);
    }

    /**
     * The delete button is enabled only while an overlay is current, tinted pure_white when
     * enabled and padraoClaro when disabled.
     */
    public final void updateDeleteButton() {
        StickerView stickerView = this.overlayHolderView.getCurrentOverlayView();
        this.btDeleteText.setEnabled(stickerView != null);
        int pressingButtonColor = VideoFileUtils.getColorCompat(this, R.color.pure_white);
        int releasedButtonColor = VideoFileUtils.getColorCompat(this, R.color.padraoClaro);
        pressingButtonColor = stickerView != null ? pressingButtonColor : releasedButtonColor;
        this.btDeleteText.setColorFilter(pressingButtonColor);
    }

    /**
     * Changes only the selected flags; callers redraw or notify the tool list themselves.
     */
    public final void clearToolSelection() {
        Iterator<StickerItem> iter = this.overlayItensTools.getmToolItens().iterator();
        while (iter.hasNext()) {
            iter.next().selected = false;
        }
    }

    /**
     * Writes the rendered text PNG and then the row. An existing file at fontUri is overwritten in
     * place. Otherwise a new cache PNG named "texto" plus the generated-text count is created
     * under TextoProjeto/<project id>, and the stored count is raised by one. Any exception is
     * printed, recorded in Crashlytics and shown as a toast; if it happens before updateText, the
     * row is not written.
     */
    public final void saveTextBitmap(TextoProjeto textProjeto, Bitmap textBm) {
        try {
            File textFile = new File(textProjeto.fontUri.getPath());
            if (!textFile.exists()) {
                long generatedTexts = Prefs.getGeneratedTextsCount(this);
                String cachePath = "TextoProjeto/" + project.id;
                String textName = "texto" + generatedTexts;
                textProjeto.fontUri = BitmapUtils.saveToCachePng(this, textBm, textName, cachePath);
                // commit writes synchronously, so the raised count is stored before the next name
                // is chosen.
                getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .edit().putInt("qtdTextosGerados", Prefs.getGeneratedTextsCount(this) + 1).commit();
            } else {
                FileOutputStream out = new FileOutputStream(textFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                textBm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            this.dbHelper.updateText(textProjeto);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, R.string.generic_exception, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void bind(int position, StickerOptions.OverlayViewHolder holder) {
        ArrayList overlayViews = this.overlayHolderView.getListOverlayViews();
        StickerView overlayView = (StickerView) overlayViews.get(position);

        this.overlayHolderView.setCurrentEdit(overlayView);
        this.setOpacityProgress(overlayView.getCurrentAlpha());
        setControlsVisible(true);
        updateDeleteButton();
    }

    @Override
    public void moveToFront(int position) {
    }

    @Override
    public void delete(int position) {
    }

    @Override
    public void swap(int indexA, StickerItem itemA, int indexB, StickerItem itemB) {
        StickerView currentView = this.overlayHolderView.getCurrentOverlayView();
        ArrayList overlayViews = this.overlayHolderView.getListOverlayViews();
        StickerView voSwapA = (StickerView) overlayViews.get(indexA);
        StickerView voSwapB = (StickerView) overlayViews.get(indexB);

        TextoProjeto tpA = (TextoProjeto) voSwapA.getDtoHolder();
        TextoProjeto tpB = (TextoProjeto) voSwapB.getDtoHolder();
        TextProjectStore store = this.dbHelper;
        // Locking on the store serialises this with the insert in onActivityResult, which locks
        // the same object.
        synchronized (store) {
            SQLiteDatabase database = store.dbHelper.getWritableDatabase();
            // The shift and the assignment of A's new order commit together when endTransaction
            // follows setTransactionSuccessful.
            database.beginTransaction();
            long orderA = tpA.duration;
            long orderB = tpB.duration;
            String sql;
            if (orderA < orderB) {
                sql = "UPDATE tb_texto_projeto SET ordem=ordem-1  WHERE id_projeto=" + tpA.frameId + " AND ordem>"
                        + tpA.duration + " AND ordem<=" + tpB.duration;
                tpB.duration = orderB - 1L;
            } else {
                sql = "UPDATE tb_texto_projeto SET ordem=ordem+1  WHERE id_projeto=" + tpA.frameId + " AND ordem>="
                        + tpB.duration + " AND ordem<" + tpA.duration;
                tpB.duration = 1L + orderB;
            }
            tpA.duration = orderB;
            SQLiteStatement shiftStatement = database.compileStatement(sql);
            shiftStatement.executeUpdateDelete();
            shiftStatement.close();
            SQLiteStatement orderStatement = database.compileStatement("UPDATE tb_texto_projeto SET ordem = " + orderB
                    + " WHERE id_texto_projeto=" + tpA.id);
            orderStatement.executeUpdateDelete();
            orderStatement.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            ProjectDao.touchProject(store.dbHelper, tpB.frameId);
        }
        // The views are reordered after the rows, and the returned view gets its stored transform
        // again.
        voSwapA = this.overlayHolderView.replaceOverlay(indexA, indexB);
        this.applyTextDto(voSwapA);
        // Restores the selection captured before the swap.
        this.overlayHolderView.setCurrentEdit(currentView);
    }

    @Override
    public void onOverlayTapped(StickerView stickerView) {
        TextoProjeto textView = (TextoProjeto) stickerView.getDtoHolder();
        Intent it = new Intent(this, OverlayInputTextActivity.class);
        it.putExtra("PROJETO", textView.frameId);
        it.putExtra("TEXT_VIEW", textView);
        startActivityForResult(it, 2);
    }

    @Override
    public void onEditSelected(StickerView stickerView) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        StickerView stickerView = this.overlayHolderView.getCurrentOverlayView();
        if (stickerView != null) {
            int alphaValue = Math.round(progress / (float) seekBar.getMax() * 230) + 25;
            if (fromUser) {
                stickerView.setCurrentAlpha(alphaValue);
                stickerView.invalidate();
            }
            int alpha = Math.round(alphaValue * 100f / 255f);
            this.opacityValueLabel.setText(String.valueOf(alpha));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        StickerView stickerView = this.overlayHolderView.getCurrentOverlayView();
        if (stickerView != null) {
            TextoProjeto dto = (TextoProjeto) stickerView.getDtoHolder();
            dto.opacity = stickerView.getCurrentAlpha() / 255f;
            this.dbHelper.updateText(dto);
            TextStickerConfig config = (TextStickerConfig) stickerView.getConfig();
            this.saveTextBitmap(dto, config.bitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key onCreate reads, so recreation restores the same project.
        outState.putLong("PROJETO", project.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful results that carry data are handled; every other result goes straight to
        // super.
        if (data != null && resultCode == RESULT_OK) {
            //serve para mostrar o proximo tutorial para o usuario;
            TutorialActivity.openTutorial(this, TutorialActivity.TutorialStep.TEXT_TOOL_TRANSPARENCE, true);
            TextStickerConfig config = (TextStickerConfig) data.getExtras().get("TEXT_CONFIG");
            Uri contentImagemUri = (Uri) data.getExtras().get("CONST_BMP_URL");
            if (config != null) {
                // Request code 1 adds a new text. The bitmap is decoded from the returned uri when
                // the config does not carry one.
                if (requestCode == 1) {
                    if (config.bitmap == null) {
                        config.bitmap = BitmapUtils.decodeUri(contentImagemUri);
                    }
                    final String textColor = config.color;
                    final String backgroundColor = config.backgroundColor;
                    long generatedTexts = Prefs.getGeneratedTextsCount(this);
                    Uri imageUri;
                    // If the PNG cannot be saved, the method returns before any row is inserted,
                    // and super is still called first.
                    try {
                        // salva o texto em png na aplicação
                        imageUri = BitmapUtils.saveToCachePng(this, config.bitmap, "texto" + generatedTexts, "TextoProjeto/" + project.id);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getText(R.string.error_load_content), Toast.LENGTH_LONG).show();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    // The bitmap size is in loaded-image pixels; dividing by imageScale stores it
                    // in full-image units, so a width of 200 at scale 0.5 is stored as 400.
                    float width = config.bitmap.getWidth();
                    float height = config.bitmap.getHeight();
                    this.project.loadImageBounds();
                    // x and y are the text's center, placed at the center of the scaled image.
                    // Example: image width 1600, imageScale 0.5: 1600*0.5/2 = 400.
                    float x = project.imageWidth * imageScale / 2;
                    this.project.loadImageBounds();
                    float y = project.imageHeight * imageScale / 2;
                    // Position and size are stored in full-size image units (divided by
                    // imageScale), so 400 above is saved as 800. Opacity starts at 1.
                    TextoProjeto textItem = TextoProjeto.create(-1L, this.project.id, x / imageScale, y / imageScale, 0.0f, width / imageScale, height / imageScale, 1f, config.text2, config.font, config.size2, textColor, backgroundColor, imageUri);
                    TextProjectStore store = this.dbHelper;
                    synchronized (store) {
                        // The new row's order equals the number of existing rows for the project,
                        // so with 3 rows it gets ordem 3 and is placed last.
                        SQLiteStatement countStatement = store.dbHelper.getReadableDatabase()
                                .compileStatement("SELECT  count(*) FROM tb_texto_projeto WHERE id_projeto = "
                                        + textItem.frameId);
                        long textCount = countStatement.simpleQueryForLong();
                        countStatement.close();
                        textItem.duration = textCount;
                        SQLiteDatabase database = store.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("x", textItem.x);
                        values.put("y", textItem.y);
                        values.put("rotacao", textItem.rotation);
                        values.put("newWidth", textItem.width);
                        values.put("newHeight", textItem.height);
                        values.put("alpha", textItem.opacity);
                        values.put("id_projeto", textItem.frameId);
                        values.put("texto", textItem.text);
                        values.put("tamanhoTexto", textItem.fontSize);
                        values.put("fonte", textItem.fontName);
                        values.put("corTexto", textItem.color);
                        // The DTO's fontFamily goes to corFundo and duration to ordem, matching
                        // what addTextOverlay and swap read.
                        values.put("corFundo", textItem.fontFamily);
                        values.put("uriImagem", textItem.fontUri.toString());
                        values.put("ordem", textItem.duration);
                        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
                        textItem.id = database.insert("tb_texto_projeto", null, values);
                        ProjectDao.touchProject(store.dbHelper, textItem.frameId);
                    }
                    //Atualizar a quantidade de texto. Incrementar;
                    getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                            .edit().putInt("qtdTextosGerados", Prefs.getGeneratedTextsCount(this) + 1).commit();
                    // Adding makes the new overlay current and selected, and the seek bar is set
                    // to full alpha to match its opacity of 1.
                    addTextOverlay(textItem);
                    trackTextEvent(textItem, true);
                    setOpacityProgress(255);
                } else if (requestCode == 2) {
                    TextoProjeto textProject = (TextoProjeto) data.getExtras().get("TEXT_DTO");
                    TextStickerView stickerView = (TextStickerView) this.overlayHolderView.getCurrentOverlayView();

                    // Font size change ratio in percent, computed with integer division. Example
                    // 30 to 45: 4500 / 30 = 150, so the scale grows by 1.5. An old size of 0
                    // keeps the scale.
                    int oldTextSize = (Integer) data.getExtras().get("CONST_OLD_TEXT_SIZE");
                    float modificacao = oldTextSize == 0 ? 100 : (int) textProject.fontSize * 100 / oldTextSize;
                    float newWidth = (stickerView.getCurrentScale() * modificacao) / 100.0f;
                    // The scale is clamped to 0.5..3.0: scale 2.5 with a 150 ratio gives 3.75,
                    // which is cut to 3.0.
                    newWidth = newWidth < 0.5 ? 0.5f : newWidth > 3.0f ? 3.0f : newWidth;
                    Bitmap newBitmap = BitmapUtils.decodeUri(contentImagemUri);
                    config.bitmap = newBitmap;
                    stickerView.setConfig(config);
                    stickerView.setImageBitmap(newBitmap);
                    stickerView.setDtoHolder(textProject);
                    stickerView.setCurrentScale(newWidth);
                    // The flag is cleared before fitBitmap so the new bitmap, whose size may have
                    // changed, is fitted again.
                    stickerView.fitted = false;
                    stickerView.fitBitmap(stickerView.bitmap);
                    stickerView.postInvalidate();

                    // Overwrites or creates the PNG for the edited text and writes the returned
                    // DTO to the store.
                    this.saveTextBitmap(textProject, newBitmap);
                    Drawable icon = this.stickerBM;
                    String fontColor = config.backgroundColor;
                    String textColor = config.color;
                    this.clearToolSelection();
                    // The tool item at the edited overlay's index is the one to update.
                    int editIndex = this.overlayHolderView.getListOverlayViews().indexOf(stickerView);
                    List<StickerItem> toolItens = this.overlayItensTools.getmToolItens();
                    // Falls back to the tool's current item when the index is out of range, then
                    // to the first item below; with no items at all, the tool list is left
                    // unchanged.
                    StickerItem itemAtual = editIndex >= 0 && editIndex < toolItens.size()
                            ? toolItens.get(editIndex) : this.overlayItensTools.getItemAtual();
                    if (icon == null) {
                        //carregar o icone de texto
                        icon = BitmapUtils.getDrawableCompat(this, R.drawable.ic_text);
                        this.stickerBM = icon;
                    }
                    if (itemAtual == null) {
                        List<StickerItem> itens = this.overlayItensTools.getmToolItens();
                        if (itens.size() != 0) {
                            itemAtual = itens.get(0);
                        }
                    }
                    if (itemAtual != null) {
                        itemAtual.drawable = icon;
                        itemAtual.textColor = Color.parseColor(textColor);
                        itemAtual.backgroundColor = Color.parseColor(fontColor);
                        itemAtual.selected = true;

                        this.overlayItensTools.setItemAtual(itemAtual);
                        this.overlayItensTools.postInvalidate();
                    }
                    this.setControlsVisible(true);
                    // Brings the seek bar in line with the edited row's opacity; 1.0 gives 255,
                    // which shows as 100.
                    this.setOpacityProgress((int) (textProject.opacity * 255));
                    this.updateDeleteButton();
                }
            }
        }
        // Reached after both branches, and also for codes other than 1 and 2, which are otherwise
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditReleased(StickerView layer) {
        TextoProjeto dto = (TextoProjeto) layer.getDtoHolder();
        float scale = layer.getCurrentScale();
        float newWidth = scale * layer.getOverlayWidth();
        float newHeight = scale * layer.getOverlayHeight();
        RectF rectF = layer.getRect();
        dto.x = rectF.centerX();
        dto.y = rectF.centerY();
        dto.width = newWidth;
        dto.height = newHeight;
        dto.rotation = layer.getCurrentRotation();
        this.dbHelper.updateText(dto);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The overlay holder takes the image view's layout params, so overlays cover exactly the
        // area the image occupies.
        ViewGroup.LayoutParams backgroundParams = this.imageBackgroundText.getLayoutParams();
        this.overlayHolderView.setLayoutParams(backgroundParams);
        float scale;
        // The scale is the displayed size over the full image size along the longer side: a
        // 1600-wide image shown 1080 pixels wide gives 0.675. It runs on every layout change of
        // the image view.
        this.project.loadImageBounds();
        int imageWidth = this.project.imageWidth;
        this.project.loadImageBounds();
        if (imageWidth > this.project.imageHeight) {
            this.project.loadImageBounds();
            scale = this.imageBackgroundText.getWidth() / (float) this.project.imageWidth;
        } else {
            this.project.loadImageBounds();
            scale = this.imageBackgroundText.getHeight() / (float) this.project.imageHeight;
        }
        this.overlayHolderView.setScale(scale);
        this.overlayHolderView.invalidate();
        this.overlayHolderView.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The TEXT_TOOL tutorial is opened on every start. Once it has been seen, the helper
        // button is shown, and OverlayFabHideRunnable is posted 3000 ms later; any earlier pending
        // one is removed first.
        final TutorialActivity.TutorialStep textTool = TutorialActivity.TutorialStep.TEXT_TOOL;
        TutorialActivity.openTutorial(this, textTool, true);
        //mostrar um toque bem discreto para o propria usuario mostrar;
        if (TutorialActivity.isTutorialSeen(this, textTool)) {
            this.fabTutorialHelper.show();
            if (this.tutorialRunnable != null) {
                handler.removeCallbacks(tutorialRunnable);
            }
            this.tutorialRunnable = new OverlayFabHideRunnable(this);
            handler.postDelayed(tutorialRunnable, 3000L);
        }
    }

}
