/*
 * Shows a full-screen promotional banner whose image comes from a local file path passed in the
 * launching intent, with an optional link in a second extra. The image view is resized to 80% of
 * the screen's shorter axis while keeping the bitmap's aspect ratio. Tapping the image opens the
 * link, if there is one, and then closes the activity. The close button and the background also
 * close it. Each time the screen finishes setting up, today's date is stored in shared preferences
 * so other code can tell when a banner was last shown.
 */
package br.com.eltara;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ui2.AppUtils;

import br.com.eltara.free.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BannerPromoActivity extends AppCompatActivity {

    public static final int NO_FLAG = 0;

    public ImageView bannerImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("INFO:", "ABRINDO BANNER PROMO");
        setContentView(R.layout.activity_banner_promo);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent it = getIntent();
        // The "image URL" is treated as a file path on the device: it is checked with File.exists
        // and read with BitmapFactory.decodeFile, so a remote address would fail the existence
        // check.
        String bannerImageUrl = it.getStringExtra("INTENT_IMAGE_URL");
        final String link = it.getStringExtra("INTENT_LINK");

        bannerImage = findViewById(R.id.imageBannerPromo);
        bannerImage.setOnClickListener(null);
        try
        {
            // A null or blank path skips loading the image, but the activity still opens with its
            // close handlers and the date record.
            if(bannerImageUrl != null && ! bannerImageUrl.trim().isEmpty()) {
                // A missing file closes the activity right away, so the date at the end is not
                // written for that launch.
                if(! new File(bannerImageUrl).exists())
                {
                    finish();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile returns null for a file it cannot decode; the getHeight call below
                // then throws, and the catch closes the activity.
                Bitmap bitmap = BitmapFactory.decodeFile(bannerImageUrl, options);
                bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bannerImage.setImageBitmap(bitmap);

                ViewGroup.LayoutParams lp = bannerImage.getLayoutParams();

                // In portrait, width is fixed and height follows the image ratio. For example, on
                // a 1080x1920 screen with a 1000x500 bitmap: ratio 0.5, width 1080-216=864, height
                // 432. In landscape the roles swap and height is fixed at 80%.
                if(AppUtils.getScreenWidth() < AppUtils.getScreenHeight())
                {
                    float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                    lp.width = AppUtils.getScreenWidth() - (AppUtils.getScreenWidth() / 5);
                    lp.height = (int)(lp.width * ratio);
                }
                else
                {
                    float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                    lp.height = AppUtils.getScreenHeight() - (AppUtils.getScreenHeight() / 5);
                    lp.width = (int)(lp.height * ratio);
                }
                Log.i("Zoe", "W: "+lp.width+" H: "+lp.height);
                bannerImage.setLayoutParams(lp);
            }
        }
        catch (Exception e) {Log.i("INFO:", "ERRO NA ACTIVITY BANNER: "+e.getMessage()); finish(); return; }


        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank link only closes the banner. Errors from opening the URL are swallowed,
                // so the banner always closes after a tap.
                if(link != null && ! link.trim().isEmpty()) {
                    Log.i("INFO:", "link: " + link);
                    try {
                        AppUtils.openUrl(link, BannerPromoActivity.this);
                    }
                    catch (Exception e) {}
                }
                finish();
            }
        });

        ImageButton closeBt = findViewById(R.id.btCloseBannerPromo);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout fundo = findViewById(R.id.fundoBannerPromo);
        fundo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The "dd-MM-yyyy" day format means only the day is kept, not the time of showing.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("dataUltimoBannerPromo", sdf.format(date));
        // commit writes synchronously, so the date is saved before onCreate returns.
        editor.commit();
    }

}
