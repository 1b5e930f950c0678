/*
 * Drawable and bitmap helpers for UI code. They pad a drawable with a transparent border,
 * rasterise any drawable into a bitmap, and load drawables by resource id, optionally tinted
 * through app.media.BitmapUtils. addPadding relies on toBitmap for drawables that are not already
 * BitmapDrawables.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

public class BitmapUtils {

	/**
	 * DST_IN keeps destination pixels only where the drawn source has alpha, scaling destination
	 * alpha by source alpha. Drawing a mask with this paint therefore cuts the canvas content to
	 * the mask's shape.
	 */
	public static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}
	public static Drawable addPadding ( final Context mContext,
										final Drawable drawable,
										final int px ) {
		// A BitmapDrawable contributes its own bitmap; any other drawable is rendered at its
		// intrinsic size.
		Bitmap baseBitmap = drawable instanceof BitmapDrawable
				? ( ( BitmapDrawable ) drawable ).getBitmap()
				: toBitmap(drawable );

		// The output grows by px on every side and the source is drawn at (px, px), leaving a
		// transparent border. For example, a 24x24 image with px 4 becomes 32x32.
		Bitmap output = Bitmap.createBitmap(
				baseBitmap.getWidth() + ( px * 2 ), baseBitmap.getHeight() + ( px * 2 ),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(baseBitmap, px, px, new Paint());
		final Drawable outDrw = new BitmapDrawable ( mContext.getResources(), output );
		return outDrw;
	}

	/**
	 * Converts a drawable to a {@link Bitmap}.
	 *
	 * @param drawable the drawable to convert
	 * @return the converted {@link Bitmap}
	 */
	@NonNull
	public static Bitmap toBitmap(@NonNull final Drawable drawable ) {
		// The drawable's own bitmap is returned, not a copy, so changing it changes the drawable.
		if ( drawable instanceof BitmapDrawable ) {
			return ( ( BitmapDrawable ) drawable ).getBitmap();
		}
		// Drawables with no intrinsic size return -1, so a 1x1 bitmap is used for that size.
		final Bitmap bitmap = Bitmap.createBitmap(
				Math.max( 1, drawable.getIntrinsicWidth() ),
				Math.max( 1, drawable.getIntrinsicHeight() ),
				Bitmap.Config.ARGB_8888
		);
		final Canvas canvas = new Canvas( bitmap );
		// Bounds cover the whole bitmap so the drawable fills it when drawn.
		drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight() );
		drawable.draw( canvas );
		return bitmap;
	}

	public static Drawable getDrawable ( @NonNull final Context context, int resDrawable ) {
		Drawable drawable;
		// On API 21 and above the framework loader is used; older versions go through
		// AppCompatResources.
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			drawable = context.getDrawable( resDrawable );
		} else {
			drawable = AppCompatResources.getDrawable( context, resDrawable );
		}
		return drawable;
	}

	public static Drawable getTintedDrawable ( @NonNull final Context context, int resDrawable, int colorRes ) {
		Drawable drawable;
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			drawable = context.getDrawable( resDrawable );
		} else {
			drawable = AppCompatResources.getDrawable( context, resDrawable );
		}
		// The loaded drawable and colorRes are passed to app.media.BitmapUtils.setTint before
		// returning.
		app.media.BitmapUtils.setTint( drawable, colorRes );
		return drawable;
	}
}
