/*
 * Lets the user choose a crop rectangle and aspect mode for a stored project image and returns
 * them to the calling activity. onCreate loads the project through ProjectDao, either by the id in
 * the launching intent or, after recreation, by the id saved in onSaveInstanceState along with the
 * selected mode and the crop edges; it then shows the bitmap, applies the mode and restores the
 * rectangle. Picking an entry in the bottom navigation updates cropType and the view's mode. The
 * confirm menu action checks the user's plan through AuthManager and either opens a payment dialog
 * or returns the crop RectF and mode value with RESULT_OK.
 */
package br.com.eltara;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.core.BaseActivity;
import app.billing.AuthManager;
import app.billing.BillingManager;

import br.com.eltara.free.R;
import br.com.eltara.views.dialog.CallToPaymentDialog;
import br.com.eltara.views.image.CropImageView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talranix.eltara.core.beans.Projeto;

import app.data.dao.DatabaseHelper;
import app.data.dao.ProjectDao;

import java.lang.reflect.Field;

public class CropActivity extends BaseActivity {

    /**
     * Fallback for cropType when a saved state lacks the selected-mode key.
     */
    public static final int DEFAULT_INDEX = 0;
    public Button cancelButton;
    public CropImageView cropImageView;
    public DatabaseHelper projectRepository;
    public Projeto project;
    public BottomNavigationView cropTypeNavigation;
    /**
     * Holds the menu item id of the chosen crop mode, not a position; it is saved across
     * recreation and used to find the menu item to reselect.
     */
    public int cropType;

    /**
     * Puts the rectangle under cropResult and the current mode's value under cropResultType, then
     * sets RESULT_OK and closes; RectF is Parcelable, so it travels in the Intent as-is.
     */
    public final void finishWithResult() {
        RectF cropRect = cropImageView.getCrop();

        Intent data = new Intent();
        data.putExtra("cropResult", cropRect);
        data.putExtra("cropResultType", cropImageView.getModoAtual().value);
        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * A null item comes from findItem in onCreate when cropType matches no menu entry; then
     * neither cropType nor the view's mode changes. An id outside the five cases still updates
     * cropType but leaves the mode as it was.
     */
    public final void selectCropMode(MenuItem item) {
        if (item == null) {
            return;
        }
        cropType = item.getItemId();
        switch (item.getItemId()) {
            case R.id.save_crop_opt_original:
                cropImageView.setModoAtual(Projeto.ProjectMode.MODO_ORIGINAL);
                break;
            case R.id.save_crop_opt_livre:
                cropImageView.setModoAtual(Projeto.ProjectMode.MODO_LIVRE);
                break;
            case R.id.save_crop_opt_quadrado:
                cropImageView.setModoAtual(Projeto.ProjectMode.MODO_QUADRADO);
                break;
            case R.id.save_crop_opt_16_9:
                cropImageView.setModoAtual(Projeto.ProjectMode.MODO_16_9);
                break;
            case R.id.save_crop_opt_4_3:
                cropImageView.setModoAtual(Projeto.ProjectMode.MODO_4_3);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK finishes this screen with the current crop; other
        // codes or a cancelled result leave it open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finishWithResult();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setTitle("");

        // The helper is set up once per activity instance, with init called on this context before
        // getInstance is used.
        if (projectRepository == null) {
            DatabaseHelper.init(this);
            projectRepository = DatabaseHelper.getInstance();
        }

        Toolbar toolbar = findViewById(R.id.menuBarCrop);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Configurando funcionalidade do botao Cancelar
        cancelButton = findViewById(R.id.btCancelarCrop);
        // Cancel finishes without setResult, so the caller gets the default cancelled result and
        // no crop extras.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cropTypeNavigation = findViewById(R.id.tipo_crop_navigation);
        // turns off the shifting mode of the bottom navigation through reflection
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) cropTypeNavigation.getChildAt(0);
        // Sets the private mShiftingMode flag to false, then turns shifting off per item and
        // re-applies each item's checked state so the current selection is redrawn; the per-item
        // loop sits inside the try, so it is skipped as well when the field lookup fails.
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                itemView.setShifting(false);
                itemView.setChecked(itemView.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // the navigation keeps its default shifting mode
        }
        cropTypeNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                selectCropMode(item);
                // Returning true marks the tapped entry as the selected one in the navigation.
                return true;
            }
        });

        RectF imagemCrop;

        cropImageView = findViewById(R.id.imageCropSave);
        // A non-null bundle means the activity is being recreated: project id, menu id and the
        // four crop edges come from onSaveInstanceState rather than the intent, so an unconfirmed
        // crop survives recreation.
        if (savedInstanceState != null) {
            long projectCropId = savedInstanceState.getLong("PROJETO_CROP");
            project = ProjectDao.getProject(projectRepository, projectCropId);
            project.reloadBitmap();

            cropType = savedInstanceState.getInt("TIPO_CROP_SELECTED", DEFAULT_INDEX);

            imagemCrop = new RectF();
            imagemCrop.left = savedInstanceState.getFloat("CROP_LEFT");
            imagemCrop.top = savedInstanceState.getFloat("CROP_TOP");
            imagemCrop.right = savedInstanceState.getFloat("CROP_RIGHT");
            imagemCrop.bottom = savedInstanceState.getFloat("CROP_BOTTOM");
        } else {
            // -1 is passed to getProject when the intent carries no PROJETO extra.
            long projeto = getIntent().getLongExtra("PROJETO", -1);
            project = ProjectDao.getProject(projectRepository, projeto);
            project.reloadBitmap();

            // Maps the project's mode position to its menu id: 0 save_crop_opt_livre, 1
            // save_crop_opt_quadrado, 2 save_crop_opt_original, 3 save_crop_opt_16_9, 4
            // save_crop_opt_4_3; any other position leaves cropType at the int field default 0.
            switch (project.getMode().ordinal()) {
                case 0:
                    cropType = R.id.save_crop_opt_livre;
                    break;
                case 1:
                    cropType = R.id.save_crop_opt_quadrado;
                    break;
                case 2:
                    cropType = R.id.save_crop_opt_original;
                    break;
                case 3:
                    cropType = R.id.save_crop_opt_16_9;
                    break;
                case 4:
                    cropType = R.id.save_crop_opt_4_3;
                    break;
                default:
                    break;
            }

            // Copies the project's rectangle, so edits made in the view do not write into
            // project.cropRect.
            imagemCrop = new RectF(project.cropRect);
        }

        // The bitmap is set before selectCropMode and the rectangle after it, so the mode is
        // applied to a view that already holds its image and the stored crop is then placed and
        // updateCropArea recalculates from it.
        MenuItem item = cropTypeNavigation.getMenu().findItem(cropType);
        cropImageView.setImageBitmap(project.bitmap);
        selectCropMode(item);

        cropImageView.setCrop(imagemCrop);
        cropImageView.updateCropArea();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_crop, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_crop_confirm:

                // Both checks open the same STANDARD payment dialog and return false without
                // finishing; only a user who passes both gets the crop returned, and the second
                // check stops free-plan users who are not standard users.
                final CallToPaymentDialog.PaymentPlan paymentTier = CallToPaymentDialog.PaymentPlan.STANDARD;
                if (AuthManager.shouldShowPaywall(this)) {
                    BillingManager.showPaymentDialog(this, paymentTier);
                    return false;
                }
                if (!AuthManager.isStandardUser() && AuthManager.isFreePlan()) {
                    BillingManager.showPaymentDialog(this, paymentTier);
                    return false;
                }

                finishWithResult();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves exactly the keys onCreate reads back on recreation: project id, selected menu id
        // and the four crop edges taken from the view's current rectangle.
        outState.putLong("PROJETO_CROP", project.id);

        outState.putInt("TIPO_CROP_SELECTED", cropType);

        outState.putFloat("CROP_LEFT", cropImageView.getCrop().left);
        outState.putFloat("CROP_TOP", cropImageView.getCrop().top);
        outState.putFloat("CROP_RIGHT", cropImageView.getCrop().right);
        outState.putFloat("CROP_BOTTOM", cropImageView.getCrop().bottom);

        super.onSaveInstanceState(outState);
    }
}
