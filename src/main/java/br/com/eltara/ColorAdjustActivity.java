/*
 * Lets the user adjust the brightness, contrast, hue, saturation and blur of a project's image
 * with one 0–100 seek bar, rendering the result through a GPUImage bound to a GLTextureView.
 * Tapping a tool tab selects which stored value the bar edits, and updateSeekProgress moves the
 * bar to that value. Dragging maps the position back to a value with updateValueText, stores it
 * under the selected tool and rebuilds the whole filter chain in applyColorAdjustments. Each tool
 * keeps its own value, so adjustments made with one tool stay applied while another is edited. The
 * per-tool values and the selected tool survive recreation through the saved-state bundle.
 */
package br.com.eltara;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import app.core.BaseActivity;
import app.core.ColorAdjustTask;

import app.media.BitmapUtils;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talranix.eltara.core.beans.Projeto;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GLTextureView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class ColorAdjustActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.bt_back_from_color_adjust)
    public RelativeLayout buttonBack;
    @BindView(R.id.seekConfigCor)
    public SeekBar seekValue;
    @BindView(R.id.tv_brilho_colors_adjust)
    public TextView tvToolBrightness;
    @BindView(R.id.tv_contraste_colors_adjust)
    public TextView tvToolContrast;
    @BindView(R.id.tv_matiz_colors_adjust)
    public TextView tvToolMatiz;
    @BindView(R.id.tv_saturação_colors_adjust)
    public TextView tvToolSaturation;
    @BindView(R.id.tv_blur_colors_adjust)
    public TextView tvToolBlur;
    @BindView(R.id.tv_original_colors_adjust)
    public TextView tvOriginalButton;

    @BindView(R.id.iv_bullet_brightness_project_image_colors_adjust)
    public ImageView ivBulletBrightness;
    @BindView(R.id.iv_bullet_contrast_project_image)
    public ImageView ivBulletContrast;
    @BindView(R.id.iv_bullet_matiz_project_image)
    public ImageView ivBulletMatiz;
    @BindView(R.id.iv_bullet_saturation_project_image)
    public ImageView ivBulletSaturation;
    @BindView(R.id.iv_bullet_blur_project_image)
    public ImageView ivBulletBlur;

    public Projeto projeto;
    public Uri projectUri;
    public Bitmap currentBitmap;
    public Bitmap originalBitmap;
    public Bitmap backupBitmap;

    /**
     * Created in onCreate once the image has decoded; every filter change goes through it.
     */
    public GPUImage imageProcessor;
    public ColorTool selectedTool = ColorTool.BRILHO;

    /**
     * Reused with two meanings: a fraction in updateValueText, and a 0–100 progress in
     * updateSeekProgress.
     */
    public float seekProgress;
    /**
     * Last value computed by updateValueText; applyColorAdjustments stores it under the selected
     * tool.
     */
    public float adjustedValue;
    public float brightnessValue = 0.0f;
    public float contrastValue = 1.0f;
    public float matizValue = 0.0f;
    public float saturationValue = 1.0f;

    public float lightValue = 0.0f;
    public float shadowValue = 0.0f;

    public float blurValue = 0.0f;
    /**
     * Scratch span shared by both conversion methods, meaningful only during the call that set it.
     */
    public float valueRange;

    public AsyncTask loadTask;
    /**
     * Value of the selected tool that updateSeekProgress turns into a bar position.
     */
    public float currentValue;
    public GLTextureView glTextureView;
    public ColorAdjustTask colorAdjustTask;

    /**
     * Switches the edited tool, loads that tool's stored value into currentValue and moves the bar
     * to match. currentValue starts at 0 and keeps that value for any id not matched below.
     */
    @OnClick
    public void selectColorAdjustToolItem(TextView tab) {
        currentValue = 0.0f;
        switch (tab.getId()) {
            case R.id.tv_brilho_colors_adjust:
                selectedTool = ColorTool.BRILHO;
                currentValue = brightnessValue;
                break;

            case R.id.tv_contraste_colors_adjust:
                selectedTool = ColorTool.CONTRASTE;
                currentValue = contrastValue;
                break;

            case R.id.tv_saturação_colors_adjust:
                selectedTool = ColorTool.SATURACAO;
                currentValue = saturationValue;
                break;

            case R.id.tv_matiz_colors_adjust:
                selectedTool = ColorTool.MATIZ;
                currentValue = matizValue;
                break;

            case R.id.tv_blur_colors_adjust:
                selectedTool = ColorTool.BLUR;
                currentValue = blurValue;
                break;

            // The original tab leaves selectedTool as it is.
            case R.id.tv_original_colors_adjust:
                // Builds the backup path from the project image's path segments. Each segment is
                // followed by '/', except a segment containing 'png', which becomes the project id
                // plus '_backup.png'. For segments a, b, x.png and id 7 the result is
                // 'a/b/7_backup.png'.
                StringBuilder path = new StringBuilder();
                for (String segment : projeto.imageUri.getPathSegments()) {
                    if (segment.contains("png")) {
                        path.append(projeto.id).append("_backup.png");
                    } else {
                        path.append(segment).append("/");
                    }
                }
                // On success, every tool value returns to its neutral default and both the source
                // image and the filter are replaced, so earlier adjustments are discarded. On
                // failure only a toast is shown and all values stay as they were.
                if (new File(path.toString()).exists()) {
                    backupBitmap = BitmapUtils.decodeUri(Uri.parse(path.toString()));
                    originalBitmap = backupBitmap;
                    brightnessValue = 0.0f;
                    contrastValue = 1.0f;
                    matizValue = 0.0f;
                    saturationValue = 1.0f;
                    blurValue = 0.0f;
                    currentValue = selectedTool.defaultValue;
                    imageProcessor.setImage(backupBitmap);
                    // A brightness of 0 leaves the pixels unchanged, so the restored image is
                    // shown without adjustments.
                    final GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter(0.0f);
                    imageProcessor.setFilter(filter);
                } else {
                    Toast.makeText(ColorAdjustActivity.this, R.string.error_load_content, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs for every tab, including after a failed backup load.
        updateToolBullets();
        updateSeekProgress();
        // updateSeekProgress left a 0–100 value in seekProgress. This setProgress call is not from
        // the user, so onProgressChanged does not reapply filters.
        seekValue.setProgress((int) seekProgress);
        // currentBitmap becomes a separate mutable copy, so later changes to it do not touch
        // backupBitmap.
        if (backupBitmap != null) {
            currentBitmap = backupBitmap.copy(backupBitmap.getConfig(), true);
        }
    }

    public final void applyBoldStyle(TextView target) {
        target.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Returns the selected tool's stored value for the restore path. UNKNOWN falls to the default
     * case and yields its defaultValue of -1.
     */
    private float restoredToolValue() {
        switch (selectedTool) {
            case BRILHO: return brightnessValue;
            case CONTRASTE: return contrastValue;
            case MATIZ: return matizValue;
            case SATURACAO: return saturationValue;
            case BLUR: return blurValue;
            case LUZ: return lightValue;
            case SOMBRA: return shadowValue;
            default: return selectedTool.defaultValue;
        }
    }

    /**
     * Resets all six tabs to normal and then bolds only the selected tool's tab, so LUZ, SOMBRA
     * and UNKNOWN leave every tab normal. A tool whose value differs from its neutral default
     * shows its bullet and the highlight color. INVISIBLE rather than GONE keeps the layout from
     * shifting.
     */
    public final void updateToolBullets() {
        tvToolBrightness.setTypeface(null, Typeface.NORMAL);
        tvToolContrast.setTypeface(null, Typeface.NORMAL);
        tvToolMatiz.setTypeface(null, Typeface.NORMAL);
        tvToolSaturation.setTypeface(null, Typeface.NORMAL);
        tvToolBlur.setTypeface(null, Typeface.NORMAL);
        tvOriginalButton.setTypeface(null, Typeface.NORMAL);
        switch (selectedTool) {
            case BRILHO:
                applyBoldStyle(tvToolBrightness);
                break;
            case CONTRASTE:
                applyBoldStyle(tvToolContrast);
                break;
            case MATIZ:
                applyBoldStyle(tvToolMatiz);
                break;
            case SATURACAO:
                applyBoldStyle(tvToolSaturation);
                break;
            case BLUR:
                applyBoldStyle(tvToolBlur);
                break;
        }
        if (brightnessValue != 0.0f) {
            ivBulletBrightness.setVisibility(View.VISIBLE);
            tvToolBrightness.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            ivBulletBrightness.setVisibility(View.INVISIBLE);
            tvToolBrightness.setTextColor(getResources().getColor(R.color.pure_white));
        }
        if (contrastValue != 1.0f) {
            ivBulletContrast.setVisibility(View.VISIBLE);
            tvToolContrast.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            ivBulletContrast.setVisibility(View.INVISIBLE);
            tvToolContrast.setTextColor(getResources().getColor(R.color.pure_white));
        }
        if (matizValue != 0.0f) {
            ivBulletMatiz.setVisibility(View.VISIBLE);
            tvToolMatiz.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            ivBulletMatiz.setVisibility(View.INVISIBLE);
            tvToolMatiz.setTextColor(getResources().getColor(R.color.pure_white));
        }
        if (saturationValue != 1.0f) {
            ivBulletSaturation.setVisibility(View.VISIBLE);
            tvToolSaturation.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            ivBulletSaturation.setVisibility(View.INVISIBLE);
            tvToolSaturation.setTextColor(getResources().getColor(R.color.pure_white));
        }
        if (blurValue != 0.0f) {
            ivBulletBlur.setVisibility(View.VISIBLE);
            tvToolBlur.setTextColor(getResources().getColor(R.color.tab_indicator_color));
        } else {
            ivBulletBlur.setVisibility(View.INVISIBLE);
            tvToolBlur.setTextColor(getResources().getColor(R.color.pure_white));
        }
    }

    //convert a progress to value
    public final void updateValueText(int progressOnUI) {
        // Maps a bar position to a value in pieces. When a tool's minimum equals its default
        // (BLUR, LUZ, SOMBRA), the whole bar spans min to max: BLUR at 40 gives 15 * 0.4 + 0 = 6.
        // The first three lines compute that case, and the code below overwrites them for every
        // other tool.
        valueRange = selectedTool.maxValue - selectedTool.minValue;
        seekProgress = progressOnUI / 100.0f;
        adjustedValue = (valueRange * seekProgress) + selectedTool.defaultValue;

        // Tools whose default lies inside the range put the default at position 50, and 50–100
        // maps default to max: CONTRASTE at 75 gives 3 * 0.5 + 1 = 2.5.
        if (selectedTool.minValue != selectedTool.defaultValue) {
            valueRange = selectedTool.maxValue - selectedTool.defaultValue;
            seekProgress = (progressOnUI - 50) / 50.0f;
            adjustedValue = (valueRange * seekProgress) + selectedTool.defaultValue;

            // Position 50 takes this branch and yields exactly defaultValue. The exact comparisons
            // in applyColorAdjustments and updateToolBullets rely on that.
            if (progressOnUI <= 50) {
                // 0–50 maps min to default: CONTRASTE at 25 gives 1 * 0.5 + 0 = 0.5, and BRILHO at
                // 25 gives 1 * 0.5 - 1 = -0.5.
                seekProgress = progressOnUI / 50.0f;
                valueRange = selectedTool.defaultValue - selectedTool.minValue;
                adjustedValue = (valueRange * seekProgress) + selectedTool.minValue;
            }
        }
    }

    //convert a value to progress
    public final void updateSeekProgress() {
        // Inverse of updateValueText for currentValue, with the same split at 50: BLUR at 6 gives
        // 6 * 100 / 15 = 40. For UNKNOWN both the range and the numerator are 0, so the float
        // result is NaN, which the int cast by callers turns into 0.
        valueRange = selectedTool.maxValue - selectedTool.minValue;
        seekProgress = ((currentValue - selectedTool.minValue) * 100.0f) / valueRange;

        // CONTRASTE at 2.5 gives 1.5 * 50 / 3 + 50 = 75. Values at or below the default are
        // recomputed on the lower half, so 0.5 gives 0.5 / 1 * 50 = 25.
        if (selectedTool.minValue != selectedTool.defaultValue) {
            valueRange = selectedTool.maxValue - selectedTool.defaultValue;
            seekProgress = ((currentValue - selectedTool.defaultValue) * 50.0f) / valueRange;
            seekProgress += 50.0f;

            if (currentValue <= selectedTool.defaultValue) {
                valueRange = selectedTool.defaultValue - selectedTool.minValue;
                seekProgress = ((currentValue - selectedTool.minValue) / valueRange) * 50.0f;
            }
        }
    }

    /**
     * Writes adjustedValue into the selected tool's field, then rebuilds the chain from all five
     * stored values. Only values away from neutral are added, in the fixed order brightness,
     * contrast, hue, saturation, blur. LUZ, SOMBRA and UNKNOWN store nothing, so for them the
     * existing values are simply reapplied.
     */
    public final void applyColorAdjustments() {
        GPUImageFilterGroup filters = new GPUImageFilterGroup();
        switch (selectedTool) {
            case BRILHO:
                brightnessValue = adjustedValue;
                break;
            case CONTRASTE:
                contrastValue = adjustedValue;
                break;
            case MATIZ:
                matizValue = adjustedValue;
                break;
            case SATURACAO:
                saturationValue = adjustedValue;
                break;
            case BLUR:
                blurValue = adjustedValue;
        }

        if (brightnessValue != 0.0f) {
            filters.addFilter(new GPUImageBrightnessFilter(brightnessValue));
        }
        if (contrastValue != 1.0f) {
            filters.addFilter(new GPUImageContrastFilter(contrastValue));
        }
        if (matizValue != 0.0f) {
            filters.addFilter(new GPUImageHueFilter(matizValue));
        }
        if (saturationValue != 1.0f) {
            filters.addFilter(new GPUImageSaturationFilter(saturationValue));
        }
        if (blurValue != 0.0f) {
            filters.addFilter(new GPUImageGaussianBlurFilter(blurValue));
        }
        // When every value is neutral, a zero brightness filter is added so the group still holds
        // one filter while leaving the image unchanged.
        if (filters.getFilters().isEmpty()) {
            filters.addFilter(new GPUImageBrightnessFilter(0.0f));
        }
        imageProcessor.setFilter(filters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_ajust);
        ButterKnife.bind(this, getWindow().getDecorView());

        // The PROJETO extra is required. With no extras, or with that entry missing, this line or
        // the next throws before any view is set up.
        projeto = (Projeto) getIntent().getExtras().get("PROJETO");
        projectUri = projeto.imageUri;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Progress is set to the middle before the listener is attached, so no callback fires; 50
        // is the neutral position for BRILHO, the default tool.
        seekValue.setMax(100);
        seekValue.setProgress(50);
        seekValue.setOnSeekBarChangeListener(this);

        glTextureView = (GLTextureView) findViewById(R.id.imageColorAdjust);
        currentBitmap = BitmapUtils.decodeUri(projectUri);
        // If the image cannot be decoded the screen closes, and the return skips the rest, so
        // imageProcessor stays null.
        if (currentBitmap == null) {
            Toast.makeText(this, getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // originalBitmap is a separate mutable copy, and the processor later gets yet another
        // copy, so the bitmaps do not share pixels.
        originalBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
        if (savedInstanceState != null) {
            brightnessValue = savedInstanceState.getFloat("SAVE_BRILHO");
            contrastValue = savedInstanceState.getFloat("SAVE_CONTRASTE");
            matizValue = savedInstanceState.getFloat("SAVE_MATIZ");
            saturationValue = savedInstanceState.getFloat("SAVE_SATURACAO");
            lightValue = savedInstanceState.getFloat("SAVE_LUZ");
            shadowValue = savedInstanceState.getFloat("SAVE_SOMBRA");
            blurValue = savedInstanceState.getFloat("SAVE_BLUR");

            // A missing key reads as 0 and no tool has code 0, so an absent or unmatched code
            // selects UNKNOWN.
            int toolCode = savedInstanceState.getInt("SAVE_OPCAO");
            ColorTool newTool = null;
            for (ColorTool tool : ColorTool.values()) {
                if (tool.code == toolCode) {
                    newTool = tool;
                    break;
                }
            }
            selectedTool = newTool == null ? ColorTool.UNKNOWN : newTool;
        }

        // visual settings
        applyBoldStyle(tvToolBrightness);
        ViewCompat.setElevation(buttonBack, 1.0f);

        imageProcessor = new GPUImage(this);
        imageProcessor.setGLTextureView(glTextureView);
        imageProcessor.setImage(originalBitmap.copy(originalBitmap.getConfig(), true));
        // On restore, currentValue and adjustedValue are set to the selected tool's saved value,
        // so applyColorAdjustments writes back the same value and rebuilds the filters from all
        // restored values. updateToolBullets then replaces the fixed bold brightness tab set
        // above.
        if (savedInstanceState != null) {
            currentValue = restoredToolValue();
            adjustedValue = currentValue;
            applyColorAdjustments();
            updateToolBullets();
            updateSeekProgress();
            seekValue.setProgress((int) seekProgress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags apply changes; setProgress calls from tab switches and restore only move
        // the bar. updateValueText must fill adjustedValue before applyColorAdjustments reads it,
        // and the bullets then reflect the values it stored.
        if (fromUser) {
            updateValueText(progress);
            applyColorAdjustments();
            updateToolBullets();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // NOOP
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // NOOP
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate; the tool is stored by its code, not by its
        // ordinal.
        outState.putInt("SAVE_OPCAO", selectedTool.code);
        outState.putFloat("SAVE_BRILHO", brightnessValue);
        outState.putFloat("SAVE_CONTRASTE", contrastValue);
        outState.putFloat("SAVE_MATIZ", matizValue);
        outState.putFloat("SAVE_SATURACAO", saturationValue);
        outState.putFloat("SAVE_LUZ", lightValue);
        outState.putFloat("SAVE_SOMBRA", shadowValue);
        outState.putFloat("SAVE_BLUR", blurValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each tool carries a save code, a neutral default and the min–max range the bar spans.
     * UNKNOWN has equal min and max, so its range is zero.
     */
    public enum ColorTool {
        BRILHO(1, 0f, -1f, 1f),
        CONTRASTE(2, 1f, 0f, 4f),
        MATIZ(3, 0f, -180f, 180f),
        SATURACAO(4, 1f, 0f, 2f),
        LUZ(5, 0f, 0f, 255f),
        SOMBRA(6, 0f, 0f, 255f),
        BLUR(7, 0f, 0f, 15f),
        UNKNOWN(-1, -1f, -1f, -1f);

        public final int code;
        public final float defaultValue;
        public final float minValue;
        public final float maxValue;

        ColorTool(int code, float defaultValue, float minValue, float maxValue) {
            this.code = code;
            this.defaultValue = defaultValue;
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
    }
}
