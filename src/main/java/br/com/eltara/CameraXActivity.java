/*
 * Shows a TextureView preview and keeps its content rotated to match the display rotation each
 * time its layout changes. The target file path comes from saved state first, then from the
 * launching intent, and falls back to a cache file when both are empty. onSaveInstanceState stores
 * the path back, so a recreated screen keeps the same path.
 */
package br.com.eltara;

import android.graphics.Matrix;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.core.BaseActivity;

import app.media.BitmapUtils;

import android.text.TextUtils;

import br.com.eltara.free.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

public class CameraXActivity extends BaseActivity {
    public static final int DEFAULT_ZERO = 0;
    @BindView(R.id.view_finder)
    public TextureView textureView;
    @BindView(R.id.imageLeft)
    public ImageView imageLeft;
    /**
     * onCreate sets this and photoFile to the same file.
     */
    public String pathUrl;
    public File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camerax);
        ButterKnife.bind(this, getWindow().getDecorView());

        // Saved state wins over the intent, so after recreation the path chosen earlier, including
        // a generated cache path, is reused rather than replaced.
        if (savedInstanceState != null) {
            pathUrl = savedInstanceState.getString("PATH_URL");
        } else {
            pathUrl = getIntent().getStringExtra("PATH_URL");
        }
        if (TextUtils.isEmpty(pathUrl)) {
            photoFile = BitmapUtils.getCacheFile(this, "camera", "camera");
            pathUrl = photoFile.getPath();
        } else {
            photoFile = new File(pathUrl);
        }

        imageLeft.setVisibility(View.GONE);

        showLoadingDialog(true);
        textureView.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the view is laid out; nothing further is done here
            }
        });
        // Runs updateTransform after every layout pass, including the first, so a change in size
        // or rotation moves the pivot and the angle with it.
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateTransform();
            }
        });
    }

    /**
     * Rotates the texture content about the view's center by the display rotation. For a 1080 by
     * 1920 view at ROTATION_90 the pivot is (540, 960) and the angle is 90. An unrecognised
     * rotation value returns before setTransform, leaving the previous transform in place.
     */
    private void updateTransform() {
        Matrix matrix = new Matrix();
        int w = textureView.getMeasuredWidth();
        int h = textureView.getMeasuredHeight();
        float centerX = w / 2f;
        float centerY = h / 2f;

        int rotationDgr;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                rotationDgr = 0;
                break;
            case Surface.ROTATION_90:
                rotationDgr = 90;
                break;
            case Surface.ROTATION_180:
                rotationDgr = 180;
                break;
            case Surface.ROTATION_270:
                rotationDgr = 270;
                break;
            default:
                return;
        }

        matrix.postRotate(rotationDgr, centerX, centerY);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PATH_URL", pathUrl);
    }
}
