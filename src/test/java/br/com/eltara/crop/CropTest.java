/*
 * Stores a 320x240 project whose crop covers the whole image and opens the crop screen on it. One
 * test confirms with no user set and expects a dialog while the screen stays open. The other signs
 * in a PRO user and, for two modes, picks the mode in the bottom navigation, confirms from the
 * menu and reads back the returned rect and mode. The @After clears the shared user so that a
 * paying user does not carry into the next test.
 */
package br.com.eltara.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import app.billing.AuthManager;
import app.data.dao.DatabaseHelper;
import app.model.LoginStep;
import app.model2.PlanTier;
import br.com.eltara.CropActivity;
import br.com.eltara.free.R;
import br.com.eltara.models.UserFirestoreDTO;

import com.google.firebase.auth.FirebaseAuth;
import com.talranix.eltara.core.beans.Projeto;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

    @After
    public void signOut() {
        AuthManager.instance.user = null;
    }

    /** Opens the crop screen on a new 320x240 project whose crop is the whole image. */
    static CropActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 320x240 is the size from which the expected rects below are computed.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        File photo = new File(app.getFilesDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DatabaseHelper.init(app);
        ContentValues values = new ContentValues();
        values.put("descricao", "crop");
        values.put("uri", Uri.fromFile(photo).toString());
        values.put("crop_right", 320);
        values.put("crop_bottom", 240);
        // crop_right and crop_bottom at the image size make the stored crop the whole image from
        // the origin.
        long id = DatabaseHelper.getInstance().getWritableDatabase().insert("tb_projeto", null, values);

        // The new row's id reaches the screen in the PROJETO extra.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("PROJETO", id)).setup().get();
        return crop;
    }

    /** A free user confirming a crop gets the paywall, and the screen stays open. */
    @Test
    public void confirmForFreeUserOpensPaywall() throws Exception {
        // No user is set here, so the confirm runs as a free user.
        CropActivity crop = open();
        crop.cropTypeNavigation.setSelectedItemId(R.id.save_crop_opt_16_9);
        shadowOf(crop).clickMenuItem(R.id.action_crop_confirm);

        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(crop.isFinishing());
    }

    /** A paying user's confirm returns the rect of the mode chosen in the menu, and the mode. */
    @Test
    public void confirmForPaidUserReturnsTheModesRect() throws Exception {
        // The looper runs the sign-up before the session is created and its user id is read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cropper@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        AuthManager.instance.session = new AuthManager.Session();
        AuthManager.instance.loginState = LoginStep.LOGIN_OK;
        UserFirestoreDTO user = new UserFirestoreDTO("Cropper", "cropper@example.com");
        user.setUid(AuthManager.instance.session.getUserId());
        user.setPlan(PlanTier.PRO.level);
        AuthManager.instance.user = user;

        // square: the largest centred square of the 320x240 image
        RectF rect = confirm(R.id.save_crop_opt_quadrado, Projeto.ProjectMode.MODO_QUADRADO);
        // A square of side 240 inside a width of 320 leaves 80 spare, 40 on each side: left 40,
        // right 280.
        assertEquals(new RectF(40, 0, 280, 240), rect);
        // free: the rect as it was, whole image
        rect = confirm(R.id.save_crop_opt_livre, Projeto.ProjectMode.MODO_LIVRE);
        // In free mode the rect is returned unchanged, still the whole image as stored.
        assertEquals(new RectF(0, 0, 320, 240), rect);
    }

    static RectF confirm(int modeItem, Projeto.ProjectMode mode) throws Exception {
        CropActivity crop = open();
        // Clicking the item's view and then running the looper lets the selection reach the screen
        // before the confirm.
        crop.cropTypeNavigation.findViewById(modeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(crop).clickMenuItem(R.id.action_crop_confirm);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(mode.value, result.getIntExtra("cropResultType", -1));
        return result.getParcelableExtra("cropResult");
    }
}
