/*
 * Edits one text layer and returns it as an image. onCreate seeds the colour, background and font
 * fields from an optional TextoProjeto, and the activity is also the listener of the colour list.
 * confirm reads those same fields twice: renderText draws the typed text with them, and the result
 * extras carry them. Between the two, confirm saves the bitmap as a PNG in a cache folder named
 * after the project id. The fields must therefore hold their final values before confirm runs.
 */
package br.com.eltara;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.BaseActivity;
import app.media.BitmapUtils;
import app.ui.gallery.ColorAdapter;

import br.com.eltara.configs.TextStickerConfig;
import br.com.eltara.free.R;
import br.com.eltara.views.AutoFitEditText;

import com.talranix.eltara.core.beans.TextoProjeto;

import java.util.Arrays;

/**
 * Text editor of the text layers: opened with PROJETO (and TEXT_VIEW to change a stored text), it
 * renders the typed text into a PNG and returns TEXT_CONFIG, CONST_BMP_URL and, for a change,
 * TEXT_DTO and CONST_OLD_TEXT_SIZE.
 */
public class OverlayInputTextActivity extends BaseActivity implements ColorAdapter.OnColorSelectedListener {
    /**
     * Hex strings that Color.parseColor reads in onCreate and renderText, so any value stored here
     * must be in a form it accepts. The default background has alpha 00, so it is fully
     * transparent.
     */
    public String textColor = "#FFFFFF";
    public String backgroundColor = "#00000000";
    /**
     * Family name passed to Typeface.create both for the edit field and for the rendered bitmap,
     * so the preview and the image use the same face.
     */
    public String font = "sans-serif";
    public AutoFitEditText editText;
    /**
     * Non-null only when a stored text is being changed; confirm then overwrites its fields in
     * place and sends it back as TEXT_DTO.
     */
    public TextoProjeto textView;
    public long projectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_input_text);
        // Used only to build the cache folder name of the saved PNG.
        projectId = getLongArg("PROJETO", savedInstanceState);
        editText = findViewById(R.id.edit_text_overlay);
        textView = getIntent().getParcelableExtra("TEXT_VIEW");
        if (textView != null) {
            textColor = textView.color;
            // The background colour travels in TextoProjeto's fontFamily field, and confirm writes
            // it back to that same field.
            backgroundColor = textView.fontFamily;
            font = textView.fontName;
            editText.setText(textView.text);
            editText.setTextColor(Color.parseColor(textColor));
        }
        // Applied whether or not a stored text was given, so the edit field always shows the face
        // renderText will draw with.
        editText.setTypeface(Typeface.create(font, Typeface.NORMAL));
        RecyclerView colors = findViewById(R.id.rv_text_colors);
        colors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colors.setAdapter(new ColorAdapter(Arrays.asList(getResources().getStringArray(R.array.text_colors)), this));
        findViewById(R.id.bt_confirm_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /** Refuses an empty text; otherwise renders it and returns the result to OverlayTextActivity. */
    public void confirm() {
        String text = editText.getText().toString();
        // Trimming only for the check refuses text made only of spaces or line breaks. The
        // untrimmed text is still what gets rendered and stored.
        if (text.trim().isEmpty()) {
            editText.setError(getString(R.string.not_empty));
            return;
        }
        // getTextSize is in pixels and may be fractional after auto-fitting; rounding gives the
        // one int size used for the paint and the stored config, e.g. 41.6 becomes 42.
        int size = Math.round(editText.getTextSize());
        Bitmap bitmap = renderText(text, size);
        Uri bitmapUri;
        try {
            // On a failed save the activity shows a toast and stays open with no result set, so
            // the caller sees nothing until the user confirms again or leaves.
            bitmapUri = BitmapUtils.saveToCachePng(this, bitmap, "textoEditado", "TextoProjeto/" + projectId);
        } catch (Exception e) {
            Toast.makeText(this, R.string.generic_exception, Toast.LENGTH_LONG).show();
            return;
        }
        TextStickerConfig config = new TextStickerConfig(text, 0, font, textColor, backgroundColor, size);
        Intent result = new Intent();
        result.putExtra("TEXT_CONFIG", config);
        result.putExtra("CONST_BMP_URL", bitmapUri);
        if (textView != null) {
            // Read before fontSize is overwritten below, so the caller receives the size the layer
            // had before this edit.
            result.putExtra("CONST_OLD_TEXT_SIZE", (int) textView.fontSize);
            textView.text = text;
            textView.fontSize = size;
            textView.color = textColor;
            textView.fontFamily = backgroundColor;
            textView.fontName = font;
            result.putExtra("TEXT_DTO", textView);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** Draws the text's lines on its background colour, one font spacing apart. */
    public Bitmap renderText(String text, int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(Color.parseColor(textColor));
        paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        // split drops trailing empty strings, so "Hi\n\n" yields one line and trailing blank lines
        // add no height.
        String[] lines = text.split("\n");
        // Starting at 1 keeps the bitmap width above zero even when every line measures 0 wide.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float spacing = paint.getFontSpacing();
        // Example: size 40 gives padding 10; a widest line of 120.3 px and a spacing of 47 over 2
        // lines give a 141 x 114 bitmap.
        int padding = size / 4;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding,
                (int) Math.ceil(spacing * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole bitmap, padding included, so the background colour frames the text on
        // every side.
        canvas.drawColor(Color.parseColor(backgroundColor));
        for (int i = 0; i < lines.length; i++) {
            // ascent is negative, so subtracting it places each baseline below the top of its
            // line. Line i therefore starts at padding + spacing * i, and no glyph is cut off at
            // the top.
            canvas.drawText(lines[i], padding, padding + spacing * i - paint.ascent(), paint);
        }
        return bitmap;
    }
}
