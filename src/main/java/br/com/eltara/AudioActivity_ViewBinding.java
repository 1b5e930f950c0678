/*
 * Binds AudioActivity's layouts, search field, three RecyclerViews and library labels from the
 * inflated view, and routes six click targets to the activity's methods. The navigator bar calls
 * backToGroups, the clear icon calls clearSearch, and the two library buttons call
 * showOnLineAudios and showInternalAudios. The search icon calls searchFilter, and the back button
 * calls onBackPressed followed by updateKeyboardPresence. A view that is both a field and a click
 * target is looked up once and reused for both roles. Every clickable view is also held here so
 * unbind can take its listener off.
 */
package br.com.eltara;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.eltara.free.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AudioActivity_ViewBinding implements Unbinder {
  /**
   * The six View fields exist only for unbind; each holds a view whose listener was set in the
   * constructor.
   */
  public View backButtonView;

  public View searchIconView;

  public View groupNavigatorBarView;

  public View clearSearchView;

  public View deviceLibView;

  public View eltaraLibView;

  @UiThread
  public AudioActivity_ViewBinding(final AudioActivity target, View source) {
    // The back-button handler later passes this layout to updateKeyboardPresence.
    target.llGroupAudioLayout = Utils.castView(
        Utils.findRequiredView(source, R.id.groupAudioLayout, "field 'llGroupAudioLayout'"), R.id.groupAudioLayout, "field 'llGroupAudioLayout'", LinearLayout.class);
    View view;
    // The navigator bar is both the llGroupNavigatorBar field and a click target; a tap calls
    // backToGroups.
    view = Utils.findRequiredView(source, R.id.group_nagivator_bar, "field 'llGroupNavigatorBar' and method 'backToGroups'");
    target.llGroupNavigatorBar = Utils.castView(view, R.id.group_nagivator_bar, "field 'llGroupNavigatorBar'", LinearLayout.class);
    groupNavigatorBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backToGroups();
      }
    });
    target.txtGroupNavigation = Utils.castView(
        Utils.findRequiredView(source, R.id.group_nagivator_text, "field 'txtGroupNavigation'"), R.id.group_nagivator_text, "field 'txtGroupNavigation'", TextView.class);
    target.flSearchBar = Utils.castView(
        Utils.findRequiredView(source, R.id.search_bar_audio_container, "field 'flSearchBar'"), R.id.search_bar_audio_container, "field 'flSearchBar'", FrameLayout.class);
    target.txtInputSearchAudio = Utils.castView(
        Utils.findRequiredView(source, R.id.search_bar_audio, "field 'txtInputSearchAudio'"), R.id.search_bar_audio, "field 'txtInputSearchAudio'", EditText.class);
    // The clear icon is likewise both a field and a click target; a tap runs clearSearch.
    view = Utils.findRequiredView(source, R.id.clear_audio_search_ic, "field 'clearTxtBtn' and method 'clearSearch'");
    target.clearTxtBtn = Utils.castView(view, R.id.clear_audio_search_ic, "field 'clearTxtBtn'", ImageButton.class);
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearSearch();
      }
    });
    // Three RecyclerViews are bound here; filling and showing them is left to the activity.
    target.recyclerViewGroups = Utils.castView(
        Utils.findRequiredView(source, R.id.audios_recyclerview_groups, "field 'recyclerViewGroups'"), R.id.audios_recyclerview_groups, "field 'recyclerViewGroups'", RecyclerView.class);
    target.recyclerViewAudioOnLine = Utils.castView(
        Utils.findRequiredView(source, R.id.audios_recyclerview_aonline, "field 'recyclerViewAudioOnLine'"), R.id.audios_recyclerview_aonline, "field 'recyclerViewAudioOnLine'", RecyclerView.class);
    target.recyclerInternalView = Utils.castView(
        Utils.findRequiredView(source, R.id.audio_internal_recyclerview, "field 'recyclerInternalView'"), R.id.audio_internal_recyclerview, "field 'recyclerInternalView'", RecyclerView.class);
    // rlExternalLib holds the eltara_lib_button and opens the online audios.
    view = Utils.findRequiredView(source, R.id.eltara_lib_button, "field 'rlExternalLib' and method 'showOnLineAudios'");
    target.rlExternalLib = Utils.castView(view, R.id.eltara_lib_button, "field 'rlExternalLib'", RelativeLayout.class);
    eltaraLibView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOnLineAudios();
      }
    });
    target.txtInternallLib = Utils.castView(
        Utils.findRequiredView(source, R.id.zoe_lib_label, "field 'txtInternallLib'"), R.id.zoe_lib_label, "field 'txtInternallLib'", TextView.class);
    target.internalDeviceLibraryIcon = Utils.castView(
        Utils.findRequiredView(source, R.id.device_icon, "field 'internalDeviceLibraryIcon'"), R.id.device_icon, "field 'internalDeviceLibraryIcon'", ImageView.class);
    target.imgLibraryZoe = Utils.castView(
        Utils.findRequiredView(source, R.id.zoe_audio, "field 'imgLibraryZoe'"), R.id.zoe_audio, "field 'imgLibraryZoe'", ImageView.class);
    // The device library button follows the same pattern as the online one: a field plus a tap
    // that runs showInternalAudios.
    view = Utils.findRequiredView(source, R.id.device_lib_button, "field 'rlInternallLib' and method 'showInternalAudios'");
    target.rlInternallLib = Utils.castView(view, R.id.device_lib_button, "field 'rlInternallLib'", RelativeLayout.class);
    deviceLibView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showInternalAudios();
      }
    });
    // txtExternalLib is bound to the device_lib_label view, while txtInternallLib above is bound
    // to zoe_lib_label.
    target.txtDevice = Utils.castView(
        Utils.findRequiredView(source, R.id.txtDevice, "field 'txtDevice'"), R.id.txtDevice, "field 'txtDevice'", TextView.class);
    target.txtExternalLib = Utils.castView(
        Utils.findRequiredView(source, R.id.device_lib_label, "field 'txtExternalLib'"), R.id.device_lib_label, "field 'txtExternalLib'", TextView.class);
    // The search icon is only a click target, and the filtering itself is done by the activity's
    // searchFilter.
    view = Utils.findRequiredView(source, R.id.audio_search_ic, "method 'searchFilter'");
    searchIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.searchFilter();
      }
    });
    // The back button doesn't call finish directly. It goes through onBackPressed, so the
    // activity's own back handling applies, and only then updates keyboard presence for
    // llGroupAudioLayout.
    view = Utils.findRequiredView(source, R.id.back_btn_from_audio, "method 'backFromAudioToGroup'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
        target.updateKeyboardPresence(target.llGroupAudioLayout);
      }
    });
  }

  @Override
  public void unbind() {
    // Removes all six listeners and nulls the fields; each one was set once in the constructor.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    searchIconView.setOnClickListener(null);
    searchIconView = null;
    groupNavigatorBarView.setOnClickListener(null);
    groupNavigatorBarView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    deviceLibView.setOnClickListener(null);
    deviceLibView = null;
    eltaraLibView.setOnClickListener(null);
    eltaraLibView = null;
  }
}
