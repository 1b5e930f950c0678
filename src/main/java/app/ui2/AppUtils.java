/*
 * Static helpers for the UI. They open a profile app, web links and store subscription pages;
 * slide views in and out; check permissions, network and screen size; render a view into a scaled
 * bitmap; parse and format durations; find storage folders and read image rotation; and build
 * random strings. Most methods keep no state. The public mutable fields scale, overrideColor and
 * defaultColor are read by viewToBitmap on every call, so a change made by one caller applies to
 * all later calls. Link clicks from setLinkText go to openInstagram, which falls back to openUrl,
 * and the subscription helpers call openUrl directly.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.firebase.TaggedItem;
import app.model.Period;

import br.com.eltara.free.R;


import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils
{
    /**
     * Its transfer mode is set once in the static block below. With DST_OUT, drawing with this
     * paint erases the destination wherever the source is opaque, instead of painting over it.
     */
    public static final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Factor applied to both bitmap dimensions in viewToBitmap, e.g. a 1000x2000 px view at 0.15
     * gives a 150x300 bitmap.
     */
    public static float scale = .15f;
    /**
     * Color resource id that replaces defaultColor as the bitmap background; -1 means no override.
     */
    public static int overrideColor = -1;
    public static int defaultColor = android.R.color.white;

    static {
        //one time only
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * The username may start with '@', which is stripped. The intent is tied to the app's package,
     * so the profile opens in that app when it is installed.
     */
    public static void openInstagram(Context context, String username) {
        if(username.indexOf("@") == 0)
        {
            username = username.substring(1);
        }

        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        likeIng.setPackage("com.instagram.android");

        try {
            context.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // The app is not installed, so the plain web profile is opened by openUrl, whose
            // intent names no package and can be handled by any browser.
            openUrl("http://instagram.com/" + username, context);
        }
    }
    /**
     * The context may be a non-Activity context, and starting an activity from one needs
     * FLAG_ACTIVITY_NEW_TASK. If no app handles the URL, ActivityNotFoundException reaches the
     * caller.
     */
    public static void openUrl(String url, Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
            | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        c.startActivity(i);
    }

    /**
     * Moves the view down by its own height over 300 ms and marks it GONE only when the animation
     * ends. Until then the view stays visible, so a second call made during the slide starts the
     * animation again.
     */
    public static void slideOut(final View view) {

        //already hidden
        if(view.getVisibility() == View.GONE) {
            return;
        }

        TranslateAnimation animate = new TranslateAnimation(
            0,
            0,
            0,
            view.getHeight()
        );

        animate.setDuration(300);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animate);

    }

    /**
     * Starts the view one height below its place and moves it up to it over 300 ms. Both INVISIBLE
     * and GONE views are animated; only VISIBLE returns early.
     */
    public static void slideIn(final View view, @Nullable Animation.AnimationListener nextListener) {


        //if visible
        if(view.getVisibility() == View.VISIBLE) {
            return;
        }

        TranslateAnimation animate = new TranslateAnimation(
            0,
            0,
            view.getHeight(),
            0
        );

        animate.setDuration(300);

        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set when the animation starts, not before, so the view never shows
                // at its final place for a frame before sliding.
                view.setVisibility(View.VISIBLE);

                if(nextListener != null) nextListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(nextListener != null) nextListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(nextListener != null) nextListener.onAnimationEnd(animation);
            }
        });

        view.startAnimation(animate);

    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies by the screen density, e.g. 16 dp at density 2.0 is 32 px; pxToDp below
        // divides by the same factor.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The width and height are truncated after scaling, and createBitmap throws if either ends up
     * 0, e.g. a view not yet laid out.
     */
    public static Bitmap viewToBitmap(View view) {
        //create a bitmap object
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth()* scale),
            (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Context context = view.getContext();
        //to render the view on the canvas
        Canvas canvas = new Canvas(bitmap);

        // Shrinking the canvas by the same factor draws the whole view into the smaller bitmap;
        // when scale is 1 or more the view is drawn at its own size.
        if(scale < 1)
            canvas.scale(scale,scale);

        int colorRes = defaultColor;

        if(overrideColor != -1) {
            colorRes = overrideColor;
        }

        // The background is filled first, because the view's transparent areas would otherwise
        // stay transparent in the bitmap.
        canvas.drawColor(context.getResources().getColor(colorRes));

        view.draw(canvas);
        //return the bitmap

        return bitmap;
    }

    /**
     * Underlines only the first place where link occurs in txt. If it does not occur, the text is
     * shown without a span, but the movement method is still set.
     */
    public static void setLinkText(Context context, TextView text, String txt, String link, @Nullable
        ClickableSpan extraSpan) {
        SpannableString ss = new SpannableString(txt);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The link text is used as the username, and the optional extra span runs after
                // the profile is opened.
                AppUtils.openInstagram(context, link);
                if(extraSpan != null) {
                    extraSpan.onClick(textView);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        int indStart = txt.indexOf(link);
        if(indStart >= 0) {
            ss.setSpan(clickableSpan, indStart, indStart +
                link.length(), 41);
        }
        text.setText(ss);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped span from showing a colored box.
        text.setHighlightColor(Color.TRANSPARENT);

    }
    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }

    /**
     * The drawable is started before it is returned, so it spins as soon as it is attached. Its
     * colors cycle through two app colors and white.
     */
    public static CircularProgressDrawable createLoadingSpinner(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(10f);
        drawable.setCenterRadius(30f);
        drawable.setColorSchemeColors(ContextCompat.getColor(context, R.color.padrao),
                ContextCompat.getColor(context, R.color.padraoDestaque),
                Color.WHITE);
        drawable.start();

        return drawable;
    }

    /**
     * Calendar carries the overflow into the next month or year, e.g. adding 5 to day 30 of a
     * 31-day month gives day 4 of the next month. A negative count goes back in time.
     */
    public static Date daysFromNow(int days) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);

        return cal.getTime();
    }

    /**
     * Reads a code of counted units, upper-cased first so lowercase letters work, and only after
     * the first 'P'; without a 'P' the result is 0. Digits pile up until a letter closes an item.
     * Characters that are neither digits nor letters are skipped, and digits after the last letter
     * are dropped. Each letter is matched against the Period codes.
     */
    public static int parseDurationDays(String duration) {
        duration = duration.toUpperCase();
        int total = 0;
        ArrayList<TaggedItem> items = new ArrayList<>();
        if(duration.contains("P")) {
            String digits = "";

            for(int i = duration.indexOf("P") + 1; i < duration.length(); i++) {
                //decode item
                if(Character.isDigit(duration.charAt(i))) {
                    digits += duration.charAt(i);
                    continue;
                }
                else if(Character.isLetter(duration.charAt(i))) {
                    //finish item
                    String code = String.valueOf(duration.charAt(i));
                    Period period = null;
                    for(Period p: Period.values()) {
                        if(p.code.equals(code)) {
                            period = p;
                            break;
                        }
                    }
                    items.add(new TaggedItem(period, digits));
                    digits = "";
                    continue;
                }

            }
            // Months count as 30 days and years as 365, e.g. a WEEK item of 3 plus a DAY item of 2
            // gives 23.
            for(TaggedItem item: items) {
                switch(item.item) {
                    case DAY:
                        total += Integer.valueOf(item.label);
                        break;
                    case WEEK:
                        total += Integer.valueOf(item.label) * 7;

                        break;
                    case MONTH:
                        total += Integer.valueOf(item.label) * 30;

                        break;
                    case YEAR:
                        total += Integer.valueOf(item.label) * 365;
                        break;
                }
            }
        }
        return total;
    }

    public static Float intToFloat(int i) {
        // Goes through the decimal text of the int, e.g. 5 becomes "5" and then 5.0f.
        return Float.valueOf(Integer.toString(i));
    }

    /**
     * Creates the shared Movies or Pictures folder, then the album folder inside it. The File is
     * returned whether or not mkdirs succeeded.
     */
    public static File getPublicStorageDir(String albumName, boolean isVideo) {
        File file = new File(Environment.getExternalStoragePublicDirectory(isVideo ?
            Environment.DIRECTORY_MOVIES :
            Environment.DIRECTORY_PICTURES), "");

        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, albumName);
        file.mkdirs();

        return file;
    }

    /**
     * Returns -1 when there is no cursor or no row, when reading EXIF throws (the exception is
     * swallowed), or when the EXIF code is not one of the four handled, e.g. a flipped
     * orientation.
     */
    public static int getImageRotation(Uri imageUri, Context ctx) {
        int rotate = -1;

        String[] filePathColumn = {MediaStore.Images.ImageColumns.ORIENTATION};

        Cursor cursor = ctx.getContentResolver().query(imageUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if(cursor.getColumnCount() > 0) {
                    int orientationColumnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    // A media-store row with the orientation column gives the angle directly, in
                    // degrees.
                    rotate = cursor.getInt(orientationColumnIndex);
                }
                else {

                    try {
                        InputStream inputStream = ctx.getContentResolver().openInputStream(imageUri);
                        ExifInterface exif = null;
                        // On API levels above 23 EXIF is read from the content stream; on older
                        // levels the URI's path is opened as a file.
                        if (Build.VERSION.SDK_INT > 23)
                            exif = new ExifInterface(inputStream);
                        else
                            exif = new ExifInterface(imageUri.getPath());

                        int exifCode = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                        switch (exifCode) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }
            cursor.close();
        }
        return rotate;
    }

    public static int getScreenHeight(){
        // Uses system resources, so the values are for the default display in pixels, not scaled
        // by the app's own configuration; getScreenWidth works the same way.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean containsIgnoreCase(List<String> items, String item) {
        for(String value: items) {
            // Both sides are upper-cased before the comparison, so "abc" matches "ABC".
            if(value.toUpperCase().equals(item.toUpperCase()))
                return true;
        }
        return false;
    }

    public static boolean isValidFileName(String name) {
        String[] forbiddenCharacs = {"|", "\\", "/", "?", "*", "<", "\"", ":", ">", "+", "[", "]",
            "/\'", ","
        };

        // A name fails if it contains any listed entry anywhere, so a single forbidden character
        // is enough.
        for(String forbiden: forbiddenCharacs) {
            if(name.contains(forbiden))
                return false;
        }

        return true;
    }

    public static void openSubscriptions(Context context) {
        // The store link from resources gets the app's own package name as a query parameter;
        // openSubscription below adds the product SKU before the package.
        AppUtils.openUrl(context.getString(R.string.link_store_my_subscriptions)
            .concat("?package=")
            .concat(context.getApplicationContext().getPackageName()),
            context);
    }

    public static void openSubscription(Context context, String product) {
        AppUtils.openUrl(context.getString(R.string.link_store_my_subscriptions)
            .concat("?sku=")
            .concat(product)
            .concat("&package=")
            .concat(context.getApplicationContext().getPackageName()),
            context);
    }

    /**
     * One shared generator for every call to randomString.
     */
    public static final SecureRandom random = new SecureRandom();

    private static final String hashsymbols = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Each character is drawn uniformly from the 36 digits and upper-case letters. A len of 0
     * gives an empty string.
     */
    public static String randomString(int len) {
        //Preparando o resultado e Definindo o tamanho do mesmo
        StringBuilder resultStr = new StringBuilder(len);


        for (int i = 0; i < len; i++) {
            // Gera uma string aleatoria
            int caracterPos = random.nextInt(hashsymbols.length());
            resultStr.append(hashsymbols.charAt(caracterPos));
        }

        return resultStr.toString();
    }

    /**
     * Only minutes and seconds are printed, so minutes wrap at 60, e.g. 3,725,000 ms (1 h 2 min 5
     * s) gives "02:05".
     */
    public static String formatDuration(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (1000 * 60) % 60);
        int hours   = (milliseconds / (1000 * 60 * 60) % 24);

        return String.format("%02d:%02d", minutes, seconds);
    }

    public static Uri getFileUri(Context context, File f) {
        // The authority must match the one declared for the FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        return  FileProvider.getUriForFile(context, "br.com.eltara.free.provider", f);
    }

    public interface Callback {
        void onDone();
    }
}
