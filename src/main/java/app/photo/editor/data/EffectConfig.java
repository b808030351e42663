/*
 * Holds static state shared across the filter panel: the drawable lists, their blend codes and the
 * unlock flag, plus helpers for thumbnail size and free memory. textures and textureBlendTypes are
 * parallel arrays read by the same index.
 */
package app.photo.editor.data;

import android.app.Activity;

import beautyroom.beauty.body.photoeditor.R;

/** The filter panel's textures and light overlays (drawables; index 0 is "none") and its shared state. */
public class EffectConfig {
    public static final int blendScreen = 0;
    public static final int blendMultiply = 1;
    public static final int blendOverlay = 2;

    public static int[] textures = {R.drawable.no_pattern_frame, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3};
    /** How each texture is blended: blendMultiply, blendOverlay, or else SCREEN. */
    public static int[] textureBlendTypes = {blendScreen, blendMultiply, blendOverlay, blendScreen};
    public static int[] overlays = {R.drawable.no_pattern_frame, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3};

    /** Whether the items past each list's free ones may be used; they are locked unless bought. */
    public static boolean itemsUnlocked;

    /** Side of a list thumbnail: a fifth of the screen width. */
    public static int getThumbnailSize(Activity activity) {
        // On a 1080-pixel-wide screen this is 216; integer division drops the remainder.
        return activity.getResources().getDisplayMetrics().widthPixels / 5;
    }

    /** Bytes the app may still allocate. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // maxMemory is the heap limit and totalMemory minus freeMemory is the part in use, so with
        // a 256 MB limit and 100 MB in use this gives 156 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /** Back to the starting state: items locked. */
    public static void restore(Activity activity) {
        itemsUnlocked = false;
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface InitListener {
        void onInit();
    }

    /** Told when a locked item is tapped. */
    public interface FinishCallback {
        void onFinish();
    }
}
