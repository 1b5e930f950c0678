/*
 * Displays the activity_configuracao layout in an activity that stays open when touched outside
 * its window.
 */
package br.com.eltara;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.eltara.free.R;

public class ConfiguracaoActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_configuracao);

    getResources().getDisplayMetrics();

    // Without this, a touch outside the window could finish the activity.
    this.setFinishOnTouchOutside(false);
  }


}
