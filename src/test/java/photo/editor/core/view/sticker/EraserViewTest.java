/*
 * Checks EraserView over a solid red 50 x 50 sticker made by StickerViewTest.addSticker. Restore
 * mode must bring erased pixels back, zoom mode must pan the picture behind instead of erasing,
 * and the sticker must refuse touches while the eraser is attached, until release(). Native
 * graphics mode is needed because the tests read real pixel values back from the bitmap.
 */
package photo.editor.core.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.Touch.touch;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {
    private FrameLayout container;
    private StickerView sticker;
    private EraserView eraser;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        sticker = StickerViewTest.addSticker(container, null);
        eraser = new EraserView(activity, sticker);
        eraser.setSizeEraser(10);
        eraser.setHardnessEraser(100);
        container.addView(eraser);
    }

    /** A stroke across the sticker (at 100, 100 on screen) from bitmap x 10 to 40 at y 25. */
    private void stroke() {
        touch(eraser, MotionEvent.ACTION_DOWN, 110, 125);
        // The move lands 30 pixels to the right of the down point; that 30 is the shift the zoom
        // test expects.
        touch(eraser, MotionEvent.ACTION_MOVE, 140, 125);
        touch(eraser, MotionEvent.ACTION_UP, 140, 125);
    }

    private int alphaAt(int x, int y) {
        return Color.alpha(eraser.getSourceBitmap().getPixel(x, y));
    }

    @Test
    public void restoreModePaintsTheStartingPixelsBack() {
        stroke();
        eraser.setMode(EraserView.MODE_RESTORE);
        stroke();
        // The pixel at (25, 25) lies on the stroke's path, so it must be opaque red again after
        // the restore pass.
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(25, 25));
    }

    @Test
    public void zoomModeMovesThePictureBehindAndErasesNothing() {
        Matrix pip = new Matrix();
        eraser.setPipMatrix(pip);
        eraser.setMode(EraserView.MODE_ZOOM);
        stroke();
        float[] origin = {0, 0};
        pip.mapPoints(origin);
        // The pip matrix starts as identity, so the mapped origin is just the pan: the drag from x
        // 110 to 140 must appear as 30.
        assertEquals(30f, origin[0], 0.01f);
        // Full alpha on the stroke's path shows that this stroke erased nothing.
        assertEquals(255, alphaAt(25, 25));
    }

    @Test
    public void stickerTakesNoTouchWhileErasing() {
        // The point (120, 120) lies inside the sticker, which spans 100 to 150, so a false return
        // means the eraser is holding the touch, not that the touch missed.
        assertFalse(sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0)));
        eraser.release();
        assertTrue(sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0)));
    }
}
