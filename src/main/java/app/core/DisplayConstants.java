package app.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import sticker.v2.HideKeyboardTouchListener;

import br.com.eltara.views.AutoFitEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.facebook.FacebookSdk;
import com.facebook.appevents.codeless.internal.ViewHierarchy;
import com.facebook.internal.Utility;
import com.facebook.internal.Validate;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers. The screen fields stay 0 until initScreenMetrics runs.
 */
public final class DisplayConstants {
    public static int screenWidth;
    public static int screenHeight;

    public static float density;
    public static boolean metricsReady = false;

    /**
     * Two lowercase hex digits per byte, negative bytes included: {0x0A, (byte) 0xFF} gives
     * "0aff". An empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (byte aByte : bytes) {
            buffer.append(String.format("%02x", aByte));
        }
        return buffer.toString();
    }

    /**
     * Throws an {@link IllegalArgumentException} with the given message if the expression is false.
     *
     * @param expression The boolean expression to check.
     * @param message    The exception message to use if the check fails.
     */
    public static void checkArgument(boolean expression, @NonNull String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the version name of this app, or an empty string if it can't be read.
     * @return  The version name.
     */
    public static String getAppVersionName() {
        Validate.sdkInitialized();
        Context applicationContext = FacebookSdk.getApplicationContext();
        try {
            return applicationContext.getPackageManager().getPackageInfo(
                    applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getOrientationWith(@NonNull List<ImageHeaderParser> parsers,
                                          OrientationReader callback) throws IOException {
        // Parsers are tried in list order, and the first result other than -1 wins. An empty list
        // or no match gives -1.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.getOrientation(parser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }
    @NonNull
    public static ImageHeaderParser.ImageType getImageTypeWith(@NonNull List<ImageHeaderParser> parsers,
                                                TypeReader callback) throws IOException {
        // Same first-match rule, with UNKNOWN as the no-match value.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                                     @Nullable InputStream is, @NonNull ArrayPool byteArrayPool)
            throws IOException {
        // A null stream gives -1 without asking any parser.
        if (is == null) {
            return -1;
        }

        // mark() only works on streams that support it, so other streams are wrapped first.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Portions of mark is defined as bytes that can be skipped using skip. Not all InputStreams
        // read to at least the mark size limit when skipping bytes. Some will only skip bytes in
        // smaller segments and returns 0 when they are skipped up to a byte that is in the range
        // defined by the mark limit. The following also protects against InputStreams like this by
        // reading the input into a smaller buffer.
        is.mark(5242880);
        final InputStream stream = is;
        // The mark limit 5242880 is 5 × 1024 × 1024, so up to 5 MiB can be read after the mark
        // before it may be dropped.
        return DisplayConstants.getOrientationWith(parsers, parser -> {
            try {
                return parser.getOrientation(stream, byteArrayPool);
            } finally {
                stream.reset();
            }
        });
    }
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is,
                                     @NonNull ArrayPool byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN without asking any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // Portions of mark is defined as bytes that can be skipped using skip. Not all InputStreams
        // read to at least the mark size limit when skipping bytes. Some will only skip bytes in
        // smaller segments and returns 0 when they are skipped up to a byte that is in the range
        // defined by the mark limit. The following also protects against InputStreams like this by
        // reading the input into a smaller buffer.
        is.mark(5242880);
        final InputStream stream = is;
        return getImageTypeWith(parsers, parser -> {
            try {
                return parser.getType(stream);
            } finally {
                stream.reset();
            }
        });
    }
    public static void initScreenMetrics(Context context) {
        // Only the first call reads the display; later calls keep those values even if the display
        // size changes.
        if(!metricsReady) {
            // Set before the reads, so a failure below is not retried on a later call.
            metricsReady = true;
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            density = metrics.density;
        }

    }

    /**
     * Integer.MIN_VALUE in either dimension is rejected. Otherwise both bounds are inclusive: 512
     * × 384 passes, 513 × 1 fails, and zero or negative sizes pass.
     */
    public static boolean isValidSize(int sourceWidth, int sourceHeight) {
        return sourceWidth != Integer.MIN_VALUE
                && sourceHeight != Integer.MIN_VALUE
                && sourceWidth <= 512 && sourceHeight <= 384;
    }

    /**
     * Null gives false; both the content scheme and the MediaStore authority must match.
     */
    public static boolean isMediaStoreUri(Uri url) {
        return url != null && ContentResolver.SCHEME_CONTENT.equals(url.getScheme()) &&
                MediaStore.AUTHORITY.equals(url.getAuthority());
    }

    /**
     * Returns true for text fields that hold passwords, card numbers, person names,
     * postal addresses, phone numbers or e-mail addresses.
     */
    public static boolean shouldValidateInput(View view) {
        boolean isSensitive = false;

        // Views that are not TextViews are never sensitive.
        if (view instanceof TextView) {
            TextView view1 = (TextView) view;

            // Fields with a password input type or password masking count as sensitive without the
            // checks below.
            if (view1.getInputType() != InputType.TYPE_TEXT_VARIATION_PASSWORD
                    && !(view1.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                String yourString = ViewHierarchy.getTextOfView(view1).replaceAll("\\s", "");

                //Check if it is a credit card sort of number (Luhn checksum)
                int len = yourString.length();
                boolean isCard = false;
                // Luhn check on 12 to 19 characters after whitespace removal; any non-digit means
                // no card.
                if (len >= 12 && len <= 19) {
                    isCard = true;
                    int sum = 0;
                    // p flips on each step, so every second digit from the right is doubled.
                    for (int i = len - 1, p = 0; i >= 0; --i, p ^= 1) {
                        char c0 = yourString.charAt(i);
                        if (c0 < 48 || c0 > 57) {
                            isCard = false;
                            break;
                        }
                        int j = c0 - 48;
                        if (p != 0) {
                            j *= 2;
                            if (j > 9) {
                                // For a doubled digit of 10 to 18 this equals subtracting 9: 8 × 2
                                // = 16 gives 7. Example: "4111 1111 1111 1111" sums to 30 and
                                // counts as a card.
                                j = j % 10 + 1;
                            }
                        }
                        sum += j;
                    }
                    if (sum % 10 != 0) {
                        isCard = false;
                    }
                }

                // Person name, postal address and phone fields count as sensitive without the
                // e-mail check.
                if (!isCard && view1.getInputType() != InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        && view1.getInputType() != InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                        && view1.getInputType() != InputType.TYPE_CLASS_PHONE) {
                    boolean isEmail;
                    if (view1.getInputType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                        isEmail = true;
                    } else {
                        String inputValue = ViewHierarchy.getTextOfView(view1);
                        // Null or empty text is not an e-mail; otherwise the whole text must match
                        // Patterns.EMAIL_ADDRESS.
                        isEmail = (inputValue != null && inputValue.length() != 0) &&
                                Patterns.EMAIL_ADDRESS.matcher(inputValue).matches();
                    }
                    if (!isEmail) {
                        return false;
                    }
                }
            }
            isSensitive = true;
        }

        return isSensitive;
    }

    public static @NonNull
    ImageRequestManager getRequestManager(@NonNull Context context) {
        // The cast needs the returned manager to be an ImageRequestManager.
        return (ImageRequestManager) Glide.with(context);
    }

    public static @NonNull
    ImageRequestManager getRequestManagerFor(@NonNull FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }

    public static double parseNumber(String numberString) {
        double n = 0;

        try {
            // Only the first match is parsed, using that locale's grouping and decimal rules. No
            // match and a failed parse both give 0, so 0 can't be told apart from no number.
            Pattern p = Pattern.compile(
                    "[-+]*\\d+([\\,\\.]\\d+)*([\\.\\,]\\d+)?", Pattern.MULTILINE);
            Matcher m = p.matcher(numberString);
            boolean found = m.find();
            if (found) {
                String number = m.group(0);
                n = NumberFormat.getNumberInstance(Utility.getCurrentLocale()).parse(number).doubleValue();
            }
        } catch (ParseException e) {

        }
        return n;
    }


    public static void attachTouchListeners(Activity context, View view, AutoFitEditText
            editText) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof AutoFitEditText)) {
            view.setOnTouchListener(new HideKeyboardTouchListener(context, editText));
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion goes as deep as the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachTouchListeners(context, innerView, editText);
            }
        }
    }

    /** Reads the orientation of an image with one parser. */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    /** Reads the type of an image with one parser. */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }
}
