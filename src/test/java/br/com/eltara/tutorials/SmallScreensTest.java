/*
 * Covers two small screens. YoutubeActivity, on a device without the YouTube app, shows a dialog
 * whose positive button starts a store request for result, and the store's answer makes the player
 * try again. A downloaded promo banner is fed straight into DownloadBannerTask.onPostExecute, and
 * the test follows the chain from there: JavaActivity starts BannerPromoActivity, which shows the
 * image, stores today's date and opens its link on a click.
 */
package br.com.eltara.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import app.core.BannerHandler;
import app.media.BitmapUtils;
import app.project.save.BannerInfo;

import br.com.eltara.BannerPromoActivity;
import br.com.eltara.JavaActivity;
import br.com.eltara.YoutubeActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.TutorialDTO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The YouTube player on a device without the YouTube app offers to get it, and the promo banner
 * shows its downloaded image, records the date it was shown and follows its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void playerWithoutTheYouTubeAppOffersToGetItAndRetries() {
        TutorialDTO dto = new TutorialDTO();
        dto.setVideoID("abc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("youtube_dto", dto);
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();

        // The dialog is shown during setup(), because the YouTube app is not installed under
        // Robolectric.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button starts an activity for result with request code 1, aimed at
        // the store package below.
        ShadowActivity.IntentForResult recovery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, recovery.requestCode);
        assertEquals("com.android.vending", recovery.intent.getPackage());

        // Back from the store, the player is initialized again and, still missing, asks again.
        shadowOf(activity).receiveResult(recovery.intent, Activity.RESULT_OK, null);
        // The player builds a new dialog instead of reshowing the old one, so the latest dialog is
        // a different instance.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playerWithoutAVideoCloses() {
        // With no intent extras there is no video to play, so the activity finishes during
        // setup().
        assertTrue(Robolectric.buildActivity(YoutubeActivity.class).setup().get().isFinishing());
    }

    /**
     * NATIVE graphics mode runs real bitmap code, which the banner needs in order to hold and show
     * a drawable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedBannerOpensStoresTodayAndFollowsItsLink() throws Exception {
        // The editor is only constructed, not set up; that is enough for it to act as the context
        // that starts the banner activity.
        JavaActivity editor = Robolectric.buildActivity(JavaActivity.class).get();
        BannerInfo info = new BannerInfo(new JSONObject()
                .put("url_imagem", "https://example.com/banner.png").put("link", "https://example.com/promo"));
        BitmapUtils.DownloadBannerTask download =
                new BitmapUtils.DownloadBannerTask(editor, "bannerPromo", "BannerPromo");
        // The listener is attached before onPostExecute so the finished download reaches the promo
        // listener with the banner's info.
        download.listener = new BannerHandler(new JavaActivity.PromoBannerListener(editor), info);
        // onPostExecute is called directly on the test thread, so the test skips the network fetch
        // and hands over a 100x150 bitmap as if it had just been downloaded.
        download.onPostExecute(Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888));

        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(BannerPromoActivity.class.getName(), intent.getComponent().getClassName());
        BannerPromoActivity banner = Robolectric.buildActivity(BannerPromoActivity.class, intent).setup().get();
        assertNotNull(banner.bannerImage.getDrawable());
        // The stored date uses the day-month-year pattern, so it is compared against today's date
        // formatted the same way.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, banner.getSharedPreferences(banner.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getString("dataUltimoBannerPromo", null));

        banner.bannerImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/promo", shadowOf(banner).getNextStartedActivity().getDataString());
        // After opening the link, the banner screen closes.
        assertTrue(banner.isFinishing());
    }
}
