/*
 * Full-screen confirmation dialog with a message, a confirm button, a cancel button and an
 * optional icon, all bound from one layout. Each show variant sets the texts it takes and the
 * listener, then displays the dialog. The button clicks are wired by ConfirmDialog_ViewBinding:
 * each click calls the stored listener and then dismisses the dialog.
 */
package br.com.eltara.componentes;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ConfirmDialog extends Dialog
{
    @BindView(R.id.txDialog)
    public TextView text;

    @BindView(R.id.btnConfirmDialog)
    public Button btnConfirmDialog;

    @BindView(R.id.btnCancelDialog)
    public Button btnCancelDialog;

    @BindView(R.id.iconDialog)
    public AppCompatImageView iconDialog;

    /**
     * Called by the button click handlers with no null check, so a listener must be set before
     * either button can be pressed. Each show variant replaces it.
     */
    public ConfirmListener listener;

    public interface ConfirmListener
    {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context)
    {
        // Translucent full-screen theme, so the layout's own background draws the dimmed area.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back press and outside touches cannot close the dialog, so in this code it closes only
        // through a button, which always reports to the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_cancel_confirm_template);
        // Fills the @BindView fields and attaches the click handlers; the fields are null before
        // this line.
        ButterKnife.bind(this, getWindow().getDecorView());

        // Hidden by default. showWithIcon makes it visible, and no method here hides it again, so
        // a reused instance keeps its icon.
        this.iconDialog.setVisibility(View.GONE);
    }

    public void showWithIcon(@DrawableRes int icon, @StringRes int title, @StringRes int confirmButtonText,
                            @StringRes int cancelButtonText, ConfirmListener listener)
    {
        this.btnConfirmDialog.setText(confirmButtonText);
        this.btnCancelDialog.setText(cancelButtonText);
        this.iconDialog.setImageResource(icon);
        this.iconDialog.setVisibility(View.VISIBLE);
        this.listener = listener;
        this.text.setText(title);
        super.show();
    }

    public void showWithoutIcon(@StringRes int title, @StringRes int confirmButtonText,
                            @StringRes int cancelButtonText, ConfirmListener listener)
    {
        this.btnConfirmDialog.setText(confirmButtonText);
        this.btnCancelDialog.setText(cancelButtonText);
        this.listener = listener;
        this.text.setText(title);
        super.show();
    }

    /**
     * Leaves the button texts as they are, either the layout's or those from an earlier show call.
     */
    public void showMessage(@StringRes int title, ConfirmListener listener)
    {
        this.listener = listener;
        this.text.setText(title);
        super.show();
    }

    @Override
    public void show()
    {
        super.show();
    }
}
