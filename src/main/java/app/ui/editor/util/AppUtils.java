/*
 * Static helpers for the editor screens: view styling, unit conversion, store links, file and
 * folder handling for packs and the cache, and photo loading. Photo loading decodes the full
 * picture, shrinks it with scaleDown so its longer side is at most maxSize, then turns it upright
 * by the given degrees. init must run before screens read ScreenUtils' screen size. The helpers
 * keep no state of their own.
 */
package app.ui.editor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import beautyroom.beauty.body.photoeditor.R;

public class AppUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, because the window token comes from the focused
        // view.
        if (view != null && manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dpToPx(Context context, float dp) {
        // The result is cut toward zero: 1.5 dp at density 2.625 is 3.94 px, returned as 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any installed package resolves; a missing one throws NameNotFoundException, which is
            // read as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app's page in the store app, or on the store's web site when there is none. */
    public static void openStorePage(String packageName, Activity activity) {
        // The store app's scheme is tried first; if no app handles it, the same page opens in a
        // browser.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The editor panels' tab look: white labels, accent indicator. */
    public static void setupTabLayout(TabLayout tabLayout, Context context) {
        tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** The editor panels' slider look: accent thumb and progress. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /** Turns a decoded picture upright: orientation is its rotation in degrees clockwise (0, 90, 180, 270). */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path, int orientation) {
        // Orientation 0 or 360 returns the very same bitmap rather than a new one, and so does a
        // null bitmap.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // A 90 degree turn swaps width and height, so 400x300 becomes 300x400; filtering smooths
        // the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The folder sub + name in the app's files folder (sub such as "/s/" for stickers), created if missing. */
    public static File getStorageDir(Context context, String sub, String name) {
        // sub is joined as plain text, so it must carry its own slashes, and name is appended
        // right after it.
        File dir = new File(context.getFilesDir().getAbsolutePath() + sub + name);
        // The result of mkdirs is ignored; a folder that could not be made is still returned.
        dir.mkdirs();
        return dir;
    }

    /** A downloaded pack's folder: a name that is not hidden. */
    public static boolean isValidFolderName(String name) {
        // Throws on a null name.
        return !name.isEmpty() && !name.startsWith(".");
    }

    /** A name that the bundled background list leaves out: a hidden one, or a folder's tile picture. */
    public static boolean isHiddenName(String name) {
        // True for empty or dot-led names, and for visible names with an image extension; visible
        // folders without such an extension give false.
        return !isValidFolderName(name) || isValidAsset(name);
    }

    /** A picture in cut beside the folders, such as "bg1.png": the tile of the folder its name contains. */
    public static boolean isValidAsset(String name) {
        return isValidFolderName(name) && isImageFile(name);
    }

    /** A downloaded pack's folder that holds at least one image. */
    public static boolean isValidFolder(File folder) {
        // list() gives null when folder is not a readable folder, which yields false. Only the
        // names are checked, not the contents, and subfolders are not searched.
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                if (isImageFile(name)) return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Case is ignored using the root locale, so names such as PHOTO.JPG match whatever the
        // device language.
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /** Deletes the folder at path with everything in it. */
    public static void deleteFolder(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied first because File.delete removes a folder only when it
                // is empty. Failed deletions are not reported.
                if (file.isDirectory()) deleteFolder(file.getAbsolutePath());
                else file.delete();
            }
        }
        folder.delete();
    }

    /** A file:// Uri when fileUri is set, else a content:// Uri of the app's FileProvider that other apps may be granted. */
    public static Uri getFileUri(Context context, File file, boolean fileUri) {
        if (fileUri) {
            return Uri.fromFile(file);
        }
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Sets up the helpers a screen needs: network state and the screen size. */
    public static void init(Context context) {
        // NetworkUtils is set up first, then the static screen size that the adapters use to size
        // their cells.
        NetworkUtils.init(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenUtils.screenWidth = metrics.widthPixels;
        ScreenUtils.screenHeight = metrics.heightPixels;
    }

    /** A screen action, counted for the ads; with no ads here nothing counts it. */
    public static void countAction(Context context) {
    }

    /** The longest side, in pixels, each of count photos is loaded at, so that they fit in memory together. */
    public static int calculateSampleSize(Context context, int count, float maxSize) {
        // The side scales with the square root of 3 / count, so the total pixel area stays that of
        // three photos at maxSize. With maxSize 1200 this gives 1200 for 3 photos, 848 for 6 and
        // 1469 for 2; a count of 0 gives Integer.MAX_VALUE.
        return (int) (maxSize * Math.sqrt(3.0 / count));
    }

    /** A gallery photo by its MediaStore id, at most maxSize on its longest side, turned by orientation degrees. */
    public static Bitmap loadPhoto(Context context, long id, int orientation, int maxSize, boolean scrapBook) {
        // The photo is opened through a content Uri built from its id, so read access to the media
        // store is needed; a SecurityException returns null, just like an I/O error.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The whole picture is decoded at full size before it is shrunk. decodeStream returns
            // null for unreadable data, which passes through scaleDown and comes back as null.
            Bitmap bitmap = scaleDown(BitmapFactory.decodeStream(in), maxSize);
            // Orientation 0 skips the turn; any other value goes to rotateBitmap.
            return bitmap == null || orientation == 0 ? bitmap : rotateBitmap(bitmap, null, orientation);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap loadPhotoFromPath(String path, int maxSize, boolean scrapBook) {
        try (InputStream in = new FileInputStream(path)) {
            // No turn is applied here, so the picture keeps the orientation it has in the file.
            return scaleDown(BitmapFactory.decodeStream(in), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        // Pictures already within maxSize are returned as they are and are never enlarged.
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Both sides scale by the same factor, so 4000x3000 with maxSize 1000 gives 1000x750;
        // Math.max keeps a very thin side at least 1 px.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /** Blur slider (0-100) to a blur radius (0-25) and back. */
    public static float toBlurRadius(int progress) {
        // Slider 100 gives 25.0 and slider 50 gives 12.5.
        return progress / 4.0f;
    }

    public static int blurToProgress(int radius) {
        // Radius 12 gives 48, so 12.5 cut to an int comes back as 48, not 50.
        return radius * 4;
    }

    /** Direction, in degrees, from (centerX, centerY) to (x, y). */
    public static float angleBetween(float x, float y, float centerX, float centerY) {
        // atan2 gives -180 to 180. In screen coordinates y grows downward, so positive angles turn
        // clockwise, and a point straight below the centre gives 90.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** The photo's EXIF rotation in degrees clockwise (0, 90, 180 or 270). */
    public static int getExifOrientation(String path) throws IOException {
        // Mirrored orientations and a missing tag all give 0. An unreadable file makes the
        // ExifInterface constructor throw IOException.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The file name + suffix in the folder of the app's cache folder (created if missing). */
    public static File getCacheFile(String name, Context context, String folder, String suffix) {
        // Only the folder is created; the file itself is not, and an existing one is returned as
        // it is.
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        return new File(dir, name + suffix);
    }

    /** A picture narrower than 500 px enlarged to 500 px wide, keeping its shape. */
    public static Bitmap upscale(Bitmap bitmap) {
        // The height follows the width ratio in integer maths: 250x400 gives 500x800, and 300x200
        // gives 500x333.
        return Bitmap.createScaledBitmap(bitmap, 500, Math.max(1, bitmap.getHeight() * 500 / bitmap.getWidth()), true);
    }

    /** A picture wider than 1500 px reduced to 1500 px wide, keeping its shape. */
    public static Bitmap downscale(Bitmap bitmap) {
        // 3000x2000 gives 1500x1000; Math.max keeps the height at least 1 px for very wide
        // pictures.
        return Bitmap.createScaledBitmap(bitmap, 1500, Math.max(1, bitmap.getHeight() * 1500 / bitmap.getWidth()), true);
    }
}
