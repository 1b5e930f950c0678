/*
 * Switch handler for the guided tutorial setting. It updates the switch label and writes the
 * opposite boolean to every tutorial flag through TutorialActivity.setAllTutorialsFlags.
 */
package app.core;

import android.widget.CompoundButton;

import br.com.eltara.SetupActivity;
import br.com.eltara.TutorialActivity;
import br.com.eltara.free.R;

public class SetupGuidedTutorialSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SetupActivity activity;

    public SetupGuidedTutorialSwitchListener(SetupActivity setupActivity) {
        activity = setupActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            activity.switchGuidedTutorial.setText(activity.getResources().getString(R.string.text_on_switch));
            // Checked passes false and unchecked passes true, using the application context rather
            // than the activity.
            TutorialActivity.setAllTutorialsFlags(activity.getApplicationContext(), false);
        } else {
            activity.switchGuidedTutorial.setText(activity.getResources().getString(R.string.text_off_switch));
            TutorialActivity.setAllTutorialsFlags(activity.getApplicationContext(), true);
        }
    }
}
