/*
 * Settings screen with switches for the guided tutorial and the magnifier, five tool color rows
 * and an optional ad-consent button. onCreate binds the views through ButterKnife, tints every row
 * from DisplayPrefs, sets each switch's state and on/off label before attaching its listener, and
 * decides whether the ad-consent row shows. A tap on a color row records the row in pickedLayout
 * and opens the one shared ColorPickerDialog. Its onColorSelected callback then uses pickedLayout
 * to choose the preference key, so a row tap must come before a selection. The consent button
 * shows a loading dialog that the consent form callbacks dismiss.
 */
package br.com.eltara;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.SwitchCompat;

import app.core.BaseActivity;
import app.core.SetupGuidedTutorialSwitchListener;
import app.core.SetupMagnifySwitchListener;
import app.billing.AuthManager;
import app.billing.NativeAdManager;
import app.ui2.Prefs;
import app.media.BitmapUtils;
import app.media.DisplayPrefs;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.ColorPickerDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SetupActivity extends BaseActivity
    implements ColorPickerDialog.ColorSelectionListener {

    @BindView(R.id.g_tutorial_switch)
    public SwitchCompat switchGuidedTutorial;
    @BindView(R.id.g_show_magnify)
    public SwitchCompat switchShowMagnify;
    @BindView(R.id.adConsentGroupOption)
    public RelativeLayout adConsentGroup;

    @BindView(R.id.tool_label_pointer)
    public RelativeLayout rlPointerColorPicker;
    @BindView(R.id.tool_label_arrow)
    public RelativeLayout rlArrowColorPicker;
    @BindView(R.id.tool_label_stabilize)
    public RelativeLayout rlStabilizeColorPicker;
    @BindView(R.id.tool_label_select)
    public RelativeLayout rlSelectColorPicker;
    @BindView(R.id.tool_label_mask)
    public RelativeLayout rlMaskColorPicker;

    @BindView(R.id.pointer_icon)
    public ImageView ivPointerIcon;
    @BindView(R.id.arrow_icon)
    public ImageView ivArrowIcon;
    @BindView(R.id.stabilize_icon)
    public ImageView ivStabilizeIcon;
    @BindView(R.id.select_icon)
    public ImageView ivSelectIcon;
    @BindView(R.id.mask_lower_icon)
    public ImageView ivMaskLowerIcon;
    @BindView(R.id.mask_upper_icon)
    public ImageView ivMaskUpperIcon;

    /**
     * Created once in onCreate and reused for every row; pickedLayout stays null until the first
     * row tap.
     */
    public ColorPickerDialog colorDialog;
    public RelativeLayout pickedLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);
        // Must run before applyDefaultColors and the switch setup, which read the bound fields.
        ButterKnife.bind(this, this.getWindow().getDecorView());

        applyDefaultColors();

        colorDialog = new ColorPickerDialog(this, this);

        switchGuidedTutorial.setChecked(!TutorialActivity.areAllTutorialsSeen(SetupActivity.this.getApplicationContext()));
        switchShowMagnify.setChecked(Prefs.isMagnifyShown(this));

        boolean checkedTutorials = TutorialActivity.areAllTutorialsSeen(SetupActivity.this.getApplicationContext());
        switchGuidedTutorial.setChecked(!checkedTutorials);
        // The tutorial switch is on while some tutorial is still unseen, and its text follows that
        // state.
        switchGuidedTutorial.setText(getString(!checkedTutorials ? R.string.text_on_switch : R.string.text_off_switch));

        final boolean showMagnify = Prefs.isMagnifyShown(SetupActivity.this.getApplicationContext());
        switchShowMagnify.setChecked(showMagnify);
        switchShowMagnify.setText(getString(showMagnify ? R.string.text_on_switch : R.string.text_off_switch));

        // Attached only after the initial setChecked calls, so restoring the saved state does not
        // fire the listeners.
        switchGuidedTutorial.setOnCheckedChangeListener(new SetupGuidedTutorialSwitchListener(SetupActivity.this));
        switchShowMagnify.setOnCheckedChangeListener(new SetupMagnifySwitchListener(SetupActivity.this));

        //Hide or show Ad Consent Button according to Ad Consent availability
        adConsentGroup.setVisibility(View.GONE);

        // The consent row can appear only when this is false, that is, for a non-standard user on
        // the free plan.
        boolean canCheckAdConsent = AuthManager.isStandardUser() || !AuthManager.isFreePlan();

        if (!canCheckAdConsent) {
            final NativeAdManager adManager = new NativeAdManager(getApplicationContext());
            boolean isEEA = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            // Shown only when the consent SDK places the request in the EEA or an unknown location
            // and a consent status other than UNKNOWN has already been recorded.
            if (isEEA && ConsentInformation.getInstance(this).getConsentStatus() != ConsentStatus.UNKNOWN) {
                adConsentGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each of the five rows passes itself in, and onColorSelected later reads its id.
     */
    @OnClick({R.id.tool_label_pointer, R.id.tool_label_arrow, R.id.tool_label_stabilize,
        R.id.tool_label_select, R.id.tool_label_mask})
    public void changeColor(RelativeLayout rlColorPicker){
        pickedLayout = rlColorPicker;
        colorDialog.show();
    }

    /**
     * Stores the picked color under the key DisplayPrefs reads for the row that opened the dialog,
     * updates DisplayPrefs' cached value and re-tints the rows.
     */
    @Override
    public void onColorSelected(@ColorInt int color) {
        String key;
        // Maps the row to a key and a DisplayPrefs field; for example, a tap on the arrow row
        // stores the color under "arrowMotionColor". Any id that is not one of the first four,
        // including the mask row, falls to "maskColor".
        switch (pickedLayout.getId()) {
            case R.id.tool_label_pointer: key = "dotMotionColor"; DisplayPrefs.dotMotionColor = color; break;
            case R.id.tool_label_arrow: key = "arrowMotionColor"; DisplayPrefs.arrowMotionColor = color; break;
            case R.id.tool_label_stabilize: key = "stabilizeColor"; DisplayPrefs.stabilizeColor = color; break;
            case R.id.tool_label_select: key = "selectionAlpha"; DisplayPrefs.selectionAlpha = color; break;
            default: key = "maskColor"; DisplayPrefs.maskColor = color; break;
        }
        // apply writes in the background; the DisplayPrefs field set above already holds the new
        // value for this process.
        getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit().putInt(key, color).apply();
        // Re-tints all five rows, not only the picked one.
        applyDefaultColors();
    }

    public final void tintIcon(ImageView icon, @ColorInt int color) {
        // The color is also stored as the view's tag before the drawable is tinted.
        icon.setTag(color);
        BitmapUtils.setTint(icon.getDrawable(), color);
    }

    public final void tintBackground(RelativeLayout background, @ColorInt int color) {
        // SRC_ATOP colors only the pixels the background already draws, keeping its shape.
        background.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public final void applyDefaultColors() {
        tintIcon(ivPointerIcon, DisplayPrefs.getDotMotionColor(this));
        tintBackground(rlPointerColorPicker, DisplayPrefs.getDotMotionColor(this));
        tintIcon(ivArrowIcon, DisplayPrefs.getArrowMotionColor(this));
        tintBackground(rlArrowColorPicker, DisplayPrefs.getArrowMotionColor(this));
        tintIcon(ivStabilizeIcon, DisplayPrefs.getStabilizeColor(this));
        tintBackground(rlStabilizeColorPicker, DisplayPrefs.getStabilizeColor(this));
        tintIcon(ivSelectIcon, DisplayPrefs.getSelectionAlpha(this));
        tintBackground(rlSelectColorPicker, DisplayPrefs.getSelectionAlpha(this));
        tintIcon(ivMaskLowerIcon, DisplayPrefs.getMaskColor(this));
        // View-level alpha, applied on top of the mask color's own alpha; the upper mask icon
        // keeps full opacity.
        ivMaskLowerIcon.setAlpha(0.5f);
        tintIcon(ivMaskUpperIcon, DisplayPrefs.getMaskColor(this));
        tintBackground(rlMaskColorPicker, DisplayPrefs.getMaskColor(this));
    }

    @OnClick(R.id.bt_ad_consent)
    public void onClickChangeConsent(View view) {
        // The loading dialog is dismissed only when the form opens or fails; the loaded and closed
        // callbacks just defer to the listener's defaults.
        showLoadingDialog(true);

        NativeAdManager adManager = new NativeAdManager(getApplicationContext());
        adManager.showConsentForm(this, false, true, new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                super.onConsentFormLoaded();
            }

            @Override
            public void onConsentFormOpened() {
                super.onConsentFormOpened();
                dismissDialog();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                super.onConsentFormClosed(consentStatus, userPrefersAdFree);
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                super.onConsentFormError(errorDescription);
                // The error description is appended after a space to the generic error text.
                String errorMessage = SetupActivity.this.getString(R.string.generic_exception) + " " + errorDescription;
                Toast.makeText(SetupActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                dismissDialog();
            }
        });
    }

}
