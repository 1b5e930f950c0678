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

import c.b.b_2;
import c.b.c_2;

/**
 * Binds AudioActivity's views by id and routes clicks to its methods. Several field names differ
 * from their ids, so match by id, not by name.
 */
public class AudioActivity_ViewBinding implements Unbinder {
  public View backButtonView;

  public View searchIconView;

  public View groupNavigatorBarView;

  public View clearSearchView;

  public View deviceLibView;

  public View eltaraLibView;

  @UiThread
  public AudioActivity_ViewBinding(final AudioActivity target, View source) {
    target.llGroupAudioLayout = c_2.b(
        c_2.c(source, R.id.groupAudioLayout, "field 'llGroupAudioLayout'"), R.id.groupAudioLayout, "field 'llGroupAudioLayout'", LinearLayout.class);
    View view;
    // The id is spelled "nagivator" in the layout, and this lookup must use that same spelling.
    view = c_2.c(source, R.id.group_nagivator_bar, "field 'llGroupNavigatorBar' and method 'backToGroups'");
    target.llGroupNavigatorBar = c_2.b(view, R.id.group_nagivator_bar, "field 'llGroupNavigatorBar'", LinearLayout.class);
    groupNavigatorBarView = view;
    // Tapping the navigator bar goes back to the group list.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.backToGroups();
      }
    });
    target.txtGroupNavigation = c_2.b(
        c_2.c(source, R.id.group_nagivator_text, "field 'txtGroupNavigation'"), R.id.group_nagivator_text, "field 'txtGroupNavigation'", TextView.class);
    target.flSearchBar = c_2.b(
        c_2.c(source, R.id.search_bar_audio_container, "field 'flSearchBar'"), R.id.search_bar_audio_container, "field 'flSearchBar'", FrameLayout.class);
    target.txtInputSearchAudio = c_2.b(
        c_2.c(source, R.id.search_bar_audio, "field 'txtInputSearchAudio'"), R.id.search_bar_audio, "field 'txtInputSearchAudio'", EditText.class);
    // The clear icon is stored as a field and also triggers clearSearch.
    view = c_2.c(source, R.id.clear_audio_search_ic, "field 'clearTxtBtn' and method 'clearSearch'");
    target.clearTxtBtn = c_2.b(view, R.id.clear_audio_search_ic, "field 'clearTxtBtn'", ImageButton.class);
    clearSearchView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.clearSearch();
      }
    });
    target.recyclerViewGroups = c_2.b(
        c_2.c(source, R.id.audios_recyclerview_groups, "field 'recyclerViewGroups'"), R.id.audios_recyclerview_groups, "field 'recyclerViewGroups'", RecyclerView.class);
    target.recyclerViewAudioOnLine = c_2.b(
        c_2.c(source, R.id.audios_recyclerview_aonline, "field 'recyclerViewAudioOnLine'"), R.id.audios_recyclerview_aonline, "field 'recyclerViewAudioOnLine'", RecyclerView.class);
    target.recyclerInternalView = c_2.b(
        c_2.c(source, R.id.audio_internal_recyclerview, "field 'recyclerInternalView'"), R.id.audio_internal_recyclerview, "field 'recyclerInternalView'", RecyclerView.class);
    // rlExternalLib holds the eltara_lib_button and opens the online audios.
    view = c_2.c(source, R.id.eltara_lib_button, "field 'rlExternalLib' and method 'showOnLineAudios'");
    target.rlExternalLib = c_2.b(view, R.id.eltara_lib_button, "field 'rlExternalLib'", RelativeLayout.class);
    eltaraLibView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.showOnLineAudios();
      }
    });
    target.txtInternallLib = c_2.b(
        c_2.c(source, R.id.zoe_lib_label, "field 'txtInternallLib'"), R.id.zoe_lib_label, "field 'txtInternallLib'", TextView.class);
    target.internalDeviceLibraryIcon = c_2.b(
        c_2.c(source, R.id.device_icon, "field 'internalDeviceLibraryIcon'"), R.id.device_icon, "field 'internalDeviceLibraryIcon'", ImageView.class);
    target.imgLibraryZoe = c_2.b(
        c_2.c(source, R.id.zoe_audio, "field 'imgLibraryZoe'"), R.id.zoe_audio, "field 'imgLibraryZoe'", ImageView.class);
    // rlInternallLib holds the device_lib_button and opens the device's own audios.
    view = c_2.c(source, R.id.device_lib_button, "field 'rlInternallLib' and method 'showInternalAudios'");
    target.rlInternallLib = c_2.b(view, R.id.device_lib_button, "field 'rlInternallLib'", RelativeLayout.class);
    deviceLibView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.showInternalAudios();
      }
    });
    target.txtDevice = c_2.b(
        c_2.c(source, R.id.txtDevice, "field 'txtDevice'"), R.id.txtDevice, "field 'txtDevice'", TextView.class);
    // txtExternalLib is bound to device_lib_label, the device library's label.
    target.txtExternalLib = c_2.b(
        c_2.c(source, R.id.device_lib_label, "field 'txtExternalLib'"), R.id.device_lib_label, "field 'txtExternalLib'", TextView.class);
    // Only the click is wired; no field keeps the search icon.
    view = c_2.c(source, R.id.audio_search_ic, "method 'searchFilter'");
    searchIconView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.searchFilter();
      }
    });
    view = c_2.c(source, R.id.back_btn_from_audio, "method 'backFromAudioToGroup'");
    backButtonView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        // Back navigation runs first, then keyboard presence is recomputed for the group layout
        // shown afterward.
        target.onBackPressed();
        target.updateKeyboardPresence(target.llGroupAudioLayout);
      }
    });
  }
}
