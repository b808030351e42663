/*
 * Robolectric tests that drive the cut screen through its intent extras and through touch, then
 * check the pixels it leaves behind. Helpers build one-colour pictures and pass them in one of two
 * ways: as the private file "tmp191119" (homeCrop writes it and sets only "from"), or as a cached
 * file named by "path". Other helpers start the activity with the main looper settled and swipe
 * across a view. Each test then reads the outcome from the temp file, from the file handed to the
 * share screen, or from the cut view's own bitmap. All tests share the application's files, so
 * each one writes its own input before the activity starts.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.AssetDirShadow;
import app.Touch;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutActivityTest {
    /**
     * The Robolectric application; its files and cache folders hold every input and output the
     * tests use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ARGB_8888 filled with an opaque colour, so each pixel starts at alpha 255 and any cut shows
     * up as a drop in alpha.
     */
    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * PNG keeps colours exactly, so later equality checks against Color.RED hold. The stream is
     * closed here, so callers pass a stream opened just for this call.
     */
    static void write(Bitmap bitmap, OutputStream out) throws Exception {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Reads back the same private file name that homeCrop writes and the frame-editor flow returns
     * into.
     */
    static Bitmap readTemp(Context context) throws Exception {
        try (InputStream in = context.openFileInput("tmp191119")) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static CutActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle then runs
        // main-looper work posted during startup, so the tests act on a fully started screen.
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A horizontal drag through the middle of the view, from 20% to 80% of its width. */
    public static void drag(View view) {
        // For a view 400 pixels wide, the touches land at x = 80, 200 and 320 on the vertical
        // midpoint.
        float y = view.getHeight() / 2f;
        // Every event shares one down time, so the view sees a single gesture; the event times
        // step by 10 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, view.getWidth() * 0.8f, y, 0));
        // The UP lands on the last MOVE point, closing the stroke; the undo test relies on one
        // drag making exactly one undo step.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
    }

    private Intent homeCrop(int from) throws Exception {
        // The 100x100 red picture replaces whatever an earlier test left in the temp file.
        write(solid(100, 100, Color.RED), context.openFileOutput("tmp191119", Context.MODE_PRIVATE));
        return new Intent(context, CutActivity.class).putExtra("from", from);
    }

    private Intent withPath(Bitmap picture) throws Exception {
        return withPath(picture, Bitmap.CompressFormat.PNG);
    }

    /**
     * Each call overwrites the same cache file, "picked". Callers may override orientationImage by
     * putting it again, because a later putExtra replaces the earlier value.
     */
    private Intent withPath(Bitmap picture, Bitmap.CompressFormat format) throws Exception {
        File file = new File(context.getCacheDir(), "picked");
        try (OutputStream out = new FileOutputStream(file)) {
            // At quality 100 a JPEG may still shift colours, which is why the JPEG test checks
            // only sizes and alpha.
            picture.compress(format, 100, out);
        }
        return new Intent(context, CutActivity.class).putExtra("path", file.getPath()).putExtra("orientationImage", 0);
    }

    private Bitmap savedPicture(CutActivity activity) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so this helper can be called
        // only once per started share screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra("KEY_CHOOSE");
        // The saved file must sit under the app's pictures directory string as well as decode.
        assertTrue(path.contains(context.getString(R.string.directory)));
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void frameEditorCutOutOfAJpegComesBackTurnedAndErasedInTempFile() throws Exception {
        // A 100x50 JPEG marked as turned by 90, sent with "from" -2, so the result comes back
        // through RESULT_OK and the temp file rather than a share screen.
        Intent intent = withPath(solid(100, 50, Color.RED), Bitmap.CompressFormat.JPEG).putExtra("orientationImage", 90).putExtra("from", -2);
        CutActivity activity = start(intent);
        drag(activity.cutView);
        activity.findViewById(R.id.btn_cut_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cut = readTemp(context);
        // Width and height swap from 100x50 to 50x100, showing the picture was turned before the
        // cut.
        assertEquals(50, cut.getWidth());
        assertEquals(100, cut.getHeight());
        // The horizontal swipe through the middle clears the centre (25, 50), while (25, 2) near
        // the top edge stays opaque.
        assertEquals(0, Color.alpha(cut.getPixel(25, 50)));
        assertEquals(255, Color.alpha(cut.getPixel(25, 2)));
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndAreEnabledOnlyWithAStep() throws Exception {
        CutActivity activity = start(homeCrop(-5));
        View undo = activity.findViewById(R.id.btn_eraser_undo_cut);
        View redo = activity.findViewById(R.id.btn_eraser_redo_cut);
        // Before any stroke there is nothing to undo.
        assertFalse(undo.isEnabled());
        drag(activity.cutView);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        // Undo restores the centre pixel the swipe had cleared; redo then clears it again and
        // leaves nothing further to redo.
        assertEquals(255, Color.alpha(activity.cutView.getBitmap().getPixel(50, 50)));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(0, Color.alpha(activity.cutView.getBitmap().getPixel(50, 50)));
        assertFalse(redo.isEnabled());
    }

    @Test
    public void sizeAndHardnessShapeTheStrokeAndRedrawPaintsTheOriginalBack() throws Exception {
        CutActivity activity = start(homeCrop(-4));
        Bitmap cut = activity.cutView.getBitmap();
        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(60);
        // At size 60 the stroke is wide enough to reach y = 42, 8 pixels above the swipe line.
        drag(activity.cutView);
        assertEquals(0, Color.alpha(cut.getPixel(50, 42)));

        // In redraw mode the same swipe paints the original back, so the pixel returns to exactly
        // red, not just to opaque.
        activity.findViewById(R.id.layout_redraw).performClick();
        drag(activity.cutView);
        assertEquals(Color.RED, cut.getPixel(50, 42));

        activity.findViewById(R.id.layout_eraser).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_size_cut)).setProgress(10);
        ((SeekBar) activity.findViewById(R.id.seekbar_hardness_cut)).setProgress(0);
        // A size-10 stroke does not reach y = 42, so that pixel stays red; hardness 0 should leave
        // a soft edge.
        drag(activity.cutView);
        assertEquals(Color.RED, cut.getPixel(50, 42));
        // Counts pixels in column 50 whose alpha is strictly between 0 and 255; a soft brush must
        // leave at least 3 of them.
        int partial = 0;
        for (int y = 0; y < 100; y++) {
            int alpha = Color.alpha(cut.getPixel(50, y));
            partial += alpha > 0 && alpha < 255 ? 1 : 0;
        }
        assertTrue("partly erased pixels: " + partial, partial >= 3);
    }

    @Test
    public void zoomModeMovesThePictureInsteadOfErasing() throws Exception {
        CutActivity activity = start(homeCrop(-5));
        activity.findViewById(R.id.btn_zoom_cut).performClick();
        // The view is rendered to an offscreen bitmap before and after the swipe, so the on-screen
        // move can be compared with the untouched picture.
        Bitmap before = Bitmap.createBitmap(activity.cutView.getWidth(), activity.cutView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.cutView.draw(new Canvas(before));
        drag(activity.cutView);
        Bitmap after = Bitmap.createBitmap(before.getWidth(), before.getHeight(), Bitmap.Config.ARGB_8888);
        activity.cutView.draw(new Canvas(after));

        // The picture's bitmap keeps its centre, the drawn view changes, and undo stays off
        // because no stroke was recorded.
        assertEquals(255, Color.alpha(activity.cutView.getBitmap().getPixel(50, 50)));
        assertFalse(before.sameAs(after));
        assertFalse(activity.findViewById(R.id.btn_eraser_undo_cut).isEnabled());
    }

    /**
     * A fixed screen size and density for the tap on the swap control.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-mdpi")
    public void swapControlSwapsEraserIntoRedraw() throws Exception {
        CutActivity activity = start(homeCrop(-5));
        drag(activity.cutView);
        Touch.tap(activity.findViewById(R.id.btn_cut_swap));
        // After the swap, the eraser button is selected and a second swipe paints the centre back
        // to exact red.
        assertTrue(activity.findViewById(R.id.btn_eraser_cut).isSelected());
        drag(activity.cutView);
        assertEquals(Color.RED, activity.cutView.getBitmap().getPixel(50, 50));
    }

    @Test
    public void cutToShareSavesThePictureAndOpensTheShareScreen() throws Exception {
        // With no "from" extra, the done button saves the picture and opens the share screen
        // instead of returning a result.
        CutActivity activity = start(withPath(solid(100, 100, Color.RED)));
        drag(activity.cutView);
        activity.findViewById(R.id.btn_cut_done).performClick();

        Bitmap saved = savedPicture(activity);
        // The swiped centre is transparent in the saved file, while (50, 5) near the top keeps the
        // picture's red.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(Color.RED, saved.getPixel(50, 5));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void backgroundFlowPutsTheCutOnTheBundledBackground() throws Exception {
        // "from" -3 with "shop" false puts the cut over the background read from the assets, which
        // AssetDirShadow serves.
        Intent intent = withPath(solid(100, 100, Color.RED)).putExtra("from", -3).putExtra("shop", false);
        CutActivity activity = start(intent);
        drag(activity.cutView);
        activity.findViewById(R.id.btn_cut_done).performClick();

        Bitmap saved = savedPicture(activity);
        // Where the swipe erased the picture, the background's colour shows through; the untouched
        // top stays red.
        assertEquals(0xFF42A5F5, saved.getPixel(50, 50));
        assertEquals(Color.RED, saved.getPixel(50, 5));
    }

    @Test
    public void backgroundFlowUsesTheShopItemsBackground() throws Exception {
        // A shop background pack is read from files/bg/<package>/1.png, so the test writes a green
        // one there under the package name it passes.
        File folder = new File(context.getFilesDir(), "bg/pack.green");
        folder.mkdirs();
        write(solid(10, 10, Color.GREEN), new FileOutputStream(new File(folder, "1.png")));
        Intent intent = withPath(solid(100, 100, Color.RED)).putExtra("from", -3).putExtra("shop", true)
                .putExtra("typeItem", "background").putExtra("package", "pack.green");
        CutActivity activity = start(intent);
        drag(activity.cutView);
        activity.findViewById(R.id.btn_cut_done).performClick();

        assertEquals(Color.GREEN, savedPicture(activity).getPixel(50, 50));
    }

    @Test
    public void backDiscardsTheCut() throws Exception {
        // The temp file is filled with red first, so the final check can tell whether leaving the
        // screen wrote anything over it.
        homeCrop(-2);
        CutActivity activity = start(withPath(solid(100, 100, Color.GREEN)).putExtra("from", -2));
        drag(activity.cutView);
        activity.findViewById(R.id.btn_cut_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back cancels the result and leaves the red temp file unchanged, even though a green
        // picture was cut.
        assertEquals(Color.RED, readTemp(context).getPixel(50, 50));
    }
}
