/*
 * Non-cancelable progress dialog that starts as an indeterminate spinner with its percent text
 * hidden. setIndeterminate(false) switches to a 0 to 100 bar with a visible percentage.
 * setProgressValue updates both and shows the dialog if it is hidden, and show() and showLoading()
 * reset progress to 0 first.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.eltara.free.R;

public class LoadingDialog extends Dialog {
  public ProgressBar progressBar;
  public TextView progressText;

  public LoadingDialog(Context context) {
    // The false cancelable flag keeps the back button from cancelling the dialog.
    super(context, false, (DialogInterface.OnCancelListener) null);
    requestWindowFeature(1);
    this.setCanceledOnTouchOutside(false);
    setContentView(R.layout.loading_view);

    this.progressBar = findViewById(R.id.progressLoadingDialog);
    this.progressText = findViewById(R.id.progressLoadingDialogText);
    progressBar.setIndeterminate(true);
    progressText.setVisibility(View.GONE);
  }

  public void showLoading() {
    try {
      setProgressValue(0);
      super.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setIndeterminate(boolean indeterminate) {
    progressBar.setIndeterminate(indeterminate);
    if (indeterminate) {
      progressText.setVisibility(View.GONE);
    } else {
      progressBar.setMax(100);
      progressText.setVisibility(View.VISIBLE);
    }
  }

  public void setProgressValue(int value) {
    this.progressBar.setProgress(value);
    // For example, 42 sets the bar to 42 and the text to "42%"; the text updates even while it is
    // hidden in indeterminate mode.
    this.progressText.setText(value + "%");
    if (!isShowing()) {
      super.show();
    }
  }

  @Override
  public void show() {
    try {
      // The guard keeps an already visible dialog's progress from being reset to 0.
      if (!isShowing()) {
        setProgressValue(0);
        super.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
