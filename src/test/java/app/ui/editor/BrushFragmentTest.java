/*
 * Drives the brush panel inside a Robolectric activity with native graphics. Each test builds a
 * 100x100 GRAY source and attaches the fragment with a callback that records the saved bitmap or a
 * cancel. It then picks a tab and a list item, drags one stroke across the canvas and inspects the
 * pixels handed to onSave. The helpers share the fragment, saved and cancelled fields, so start
 * must run first. The main looper is idled before views are read so that layout and list binding
 * have already happened.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.AssetDirShadow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssetDirShadow.class)
public class BrushFragmentTest {
    /**
     * The source's only colour; any pixel that differs from it counts as painted in changed().
     */
    private static final int GRAY = 0xFF808080;
    /**
     * Compared by exact ARGB value, so only pixels painted at full strength in this colour match
     * it.
     */
    private static final int RED = 0xFFF44336;
    /**
     * Set only by onSave; JUnit builds a fresh instance per test, so it starts null and stays null
     * if save never fires.
     */
    private Bitmap saved;
    private boolean cancelled;
    private BrushFragment fragment;

    private void start() {
        // setup() brings the activity to the resumed state, so the fragment can be attached with
        // commitNow.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(GRAY);
        fragment = BrushFragment.newInstance();
        // The source and callback are handed over before the transaction commits, so they are
        // already present when the fragment's lifecycle runs.
        fragment.setSourceBitmap(source);
        fragment.setCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onCancel() {
                cancelled = true;
            }

            @Override
            public void onSave(Bitmap bitmap) {
                saved = bitmap;
            }
        });
        // commitNow attaches the fragment synchronously, and idling runs any work it posted, such
        // as layout passes.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tab(int index) {
        // select() notifies the TabLayout's listeners, so the fragment switches mode before the
        // next call.
        fragment.brushTabs.getTabAt(index).select();
    }

    private void tapListItem(int position) {
        // Without this idle the RecyclerView may not have bound the holder yet, and
        // findViewHolderForAdapterPosition would return null and throw here.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.brushList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void userMoves(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress reports the change as not from the user, so the listener is also called
        // directly with fromUser true, as a real drag would do.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** Drags across the middle of the canvas, then saves. */
    private Bitmap dragAndSave() {
        // The view has zero width and height until layout has run, which would collapse the stroke
        // to a point.
        shadowOf(Looper.getMainLooper()).idle();
        View view = fragment.brushView;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp, and the stroke runs at mid-height from 5 pixels inside
        // the left edge to 5 pixels inside the right edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth() - 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() - 5, y, 0));
        fragment.requireView().findViewById(beautyroom.beauty.body.photoeditor.R.id.btnSave_brush).performClick();
        // Whatever onSave last stored; null if the save click did not call back.
        return saved;
    }

    /**
     * Exact ARGB matches only, so blended or anti-aliased pixels are not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    private static int changed(Bitmap bitmap) {
        // For example, a 100x100 result with 9,950 GRAY pixels gives 10,000 - 9,950 = 50 changed
        // pixels.
        return bitmap.getWidth() * bitmap.getHeight() - count(bitmap, GRAY);
    }

    @Test
    public void tappedBrushStampsItsPicturesAndSaveHandsThemOver() {
        start();
        tapListItem(1);
        Bitmap result = dragAndSave();
        // The stamp's pictures must cover more than 100 pixels between these two colours, while
        // the third colour must not appear at all.
        assertTrue(count(result, 0xFF00BCD4) + count(result, 0xFF7C4DFF) > 100);
        assertEquals(0, count(result, 0xFFFFD700));
    }

    @Test
    public void solidTabPaintsTheTappedColour() {
        start();
        tab(2);
        tapListItem(3);
        // Item 3 of tab 2 is expected to paint exact RED over more than 100 pixels.
        assertTrue(count(dragAndSave(), RED) > 100);
    }

    @Test
    public void eraserTabBringsBackThePicture() {
        start();
        tab(2);
        tapListItem(3);
        // The first save paints a red stroke, which the eraser stroke below then runs over.
        dragAndSave();
        tab(1);
        userMoves(fragment.eraserSeekBar, 100);
        // The eraser stroke, with its bar at 100 and along the same path, must return every pixel
        // to GRAY.
        assertEquals(0, changed(dragAndSave()));
    }

    @Test
    public void textureTabPaintsStripes() {
        start();
        tab(3);
        tapListItem(3);
        Bitmap result = dragAndSave();
        int x = result.getWidth() / 2;
        int first = -1;
        int gaps = 0;
        // Scans the middle column from the top; first holds the last red row seen, and gaps adds
        // up the non-red rows between two red rows, so red at rows 48, 50 and 52 gives gaps 1 + 1
        // = 2.
        for (int y = 0; y < result.getHeight(); y++) {
            if (result.getPixel(x, y) == RED) {
                gaps += first < 0 ? 0 : y - first - 1;
                first = y;
            }
        }
        // first > 0 needs at least one red row, and gaps > 0 needs a break between red rows.
        assertTrue(first > 0 && gaps > 0);
    }

    @Test
    public void blurTabPaintsSoftLight() {
        start();
        tab(4);
        tapListItem(3);
        userMoves(fragment.alphaSeekBar, 30);
        Bitmap result = dragAndSave();
        // With opacity at 30, more than four times as many pixels must change as come out exact
        // RED, so most of the stroke is blended.
        assertTrue(changed(result) > 4 * count(result, RED));
    }

    @Test
    public void sizeAndOpacitySlidersShapeTheStroke() {
        start();
        tab(2);
        tapListItem(3);
        userMoves(fragment.sizeSeekBar, 80);
        userMoves(fragment.alphaSeekBar, 50);
        Bitmap result = dragAndSave();
        // At opacity 50 the red blends with GRAY, so no pixel can match RED exactly.
        assertEquals(0, count(result, RED));
        int column = result.getWidth() / 2;
        int painted = 0;
        for (int y = 0; y < result.getHeight(); y++) {
            if (result.getPixel(column, y) != GRAY) painted++;
        }
        // Size 80 must give a stroke that crosses at least 75 rows of the middle column.
        assertTrue(painted >= 75);
    }

    @Test
    public void pickerColourPaints() {
        start();
        tab(2);
        tapListItem(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View picker = shadowOf(dialog).getView();
        // Width is exactly 200, and a spec of 0 is UNSPECIFIED mode, so the picker chooses its own
        // height before being laid out at 200x200.
        picker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        picker.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 70, 30, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 70, 30, 0));
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Drawing the picker after the tap gives the colour shown at the tapped point (70, 30),
        // which is the colour the stroke is expected to use.
        picker.draw(new Canvas(drawn));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(count(dragAndSave(), drawn.getPixel(70, 30)) > 100);
    }

    @Test
    public void backCancels() {
        start();
        fragment.requireView().findViewById(beautyroom.beauty.body.photoeditor.R.id.btnBack_brush).performClick();
        // Back must call onCancel without ever calling onSave.
        assertTrue(cancelled);
        assertNull(saved);
    }
}
