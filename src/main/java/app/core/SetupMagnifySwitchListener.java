/*
 * Switch handler that relabels the magnifier switch and stores its state under "showMagnify" in
 * the app's preference file.
 */
package app.core;

import android.widget.CompoundButton;

import br.com.eltara.SetupActivity;
import br.com.eltara.free.R;

public class SetupMagnifySwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SetupActivity activity;

    public SetupMagnifySwitchListener(SetupActivity setupActivity) {
        activity = setupActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.switchShowMagnify.setText(activity.getString(isChecked ? R.string.text_on_switch : R.string.text_off_switch));
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, and its success result is ignored.
        activity.getSharedPreferences(activity.getString(R.string.preference_file_key), 0).edit().putBoolean("showMagnify", isChecked).commit();
    }
}
