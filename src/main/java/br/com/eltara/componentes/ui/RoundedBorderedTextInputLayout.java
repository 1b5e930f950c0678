/*
 * Text input layout that reapplies the input_box_style drawable as the EditText background after
 * every drawable state change and every setError call, so the field keeps that drawable after
 * these updates.
 */
package br.com.eltara.componentes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.eltara.free.R;

import com.google.android.material.textfield.TextInputLayout;

public class RoundedBorderedTextInputLayout extends TextInputLayout {

    /**
     * Stored only to load the background drawable.
     */
    public Context context;

    public RoundedBorderedTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // getEditText is null until a child EditText has been added, so the background is set only
        // when one exists.
        EditText cf = getEditText();
        if(cf != null) {
            cf.setBackground(ContextCompat.getDrawable(context, R.drawable.input_box_style));
        }
    }


    /**
     * Restores the rounded input background after the error state changes.
     */
    @Override
    public void setError(@Nullable CharSequence error) {
        super.setError(error);
        EditText cf = getEditText();
        if(cf != null) cf.setBackground(ContextCompat.getDrawable(context, R.drawable.input_box_style));
    }



}
