/*
 * Binds ConfirmDialog's views and button clicks to the dialog's listener. The constructor looks up
 * each required view in the source layout, casts it into the dialog's field, and attaches
 * debounced click handlers to both buttons. Each handler calls the listener and then dismisses the
 * dialog. unbind removes those handlers again.
 */
package br.com.eltara.componentes;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import br.com.eltara.free.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfirmDialog_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can detach the click handler later.
   */
  public View viewConfirm;

  public View viewCancel;

  @UiThread
  public ConfirmDialog_ViewBinding(final ConfirmDialog target, View source) {
    View view;
    // findRequiredView fails at bind time if the id is missing from the layout, rather than
    // leaving a null field.
    target.text = Utils.castView(Utils.findRequiredView(source, R.id.txDialog, "field 'text'"), R.id.txDialog, "field 'text'", TextView.class);
    target.iconDialog = Utils.castView(Utils.findRequiredView(source, R.id.iconDialog, "field 'iconDialog'"), R.id.iconDialog, "field 'iconDialog'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.btnConfirmDialog, "field 'btnConfirmDialog' and method 'onClickConfirm'");
    target.btnConfirmDialog = Utils.castView(view, R.id.btnConfirmDialog, "field 'btnConfirmDialog'", Button.class);
    viewConfirm = view;
    // The debouncing listener ignores quick repeated clicks, so one tap reports to the listener
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Reports before dismissing, so the listener runs while the dialog is still showing. A
        // null listener throws here.
        target.listener.onConfirm();
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelDialog, "field 'btnCancelDialog' and method 'onClickCancel'");
    target.btnCancelDialog = Utils.castView(view, R.id.btnCancelDialog, "field 'btnCancelDialog'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.listener.onCancel();
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    // Clears both handlers and references. A second call would find the fields null and throw, so
    // unbind must be called at most once.
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
