/*
 * Checks how StickerView handles touches inside a 500 x 500 FrameLayout. A touch off the sticker
 * is ignored, a touch on the top-left corner of a selected sticker deletes it, and a drag from the
 * bottom-right corner scales and rotates it about its centre. The static addSticker and map
 * helpers are shared with EraserViewTest. The fields shown and hidden record which sticker the
 * StickerState callbacks received.
 */
package photo.editor.core.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static app.Touch.touch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.editor.core.view.sticker.CollageEditor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private FrameLayout container;
    private StickerView shown;
    private StickerView hidden;

    /** A 50 x 50 sticker at (100, 100) in a 500 x 500 container, as the editors add one. */
    public static StickerView addSticker(FrameLayout container, StickerView.StickerState state) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // Solid red lets pixel checks tell kept pixels from erased ones.
        bitmap.eraseColor(Color.RED);
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        StickerView sticker = new StickerView(container.getContext(), bitmap, null, icon, icon, "tag", null);
        sticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(container));
        sticker.setStickerViewEditModeListener(state);
        Matrix matrix = new Matrix();
        matrix.setTranslate(100, 100);
        sticker.setMatrix(matrix);
        container.addView(sticker);
        // Measuring and laying out by hand gives the container and the sticker their bounds at
        // once, before the first touch is sent.
        container.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 500, 500);
        return sticker;
    }

    /**
     * Maps a point of the sticker's bitmap through its current matrix into container coordinates.
     * With the starting translate of 100, 100, map(sticker, 0, 0) gives {100, 100}.
     */
    static float[] map(StickerView sticker, float x, float y) {
        float[] point = {x, y};
        sticker.getStickerData().getMatrix().mapPoints(point);
        return point;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private StickerView addSticker() {
        // The callbacks only store the sticker they receive, so each test can check which callback
        // fired.
        return addSticker(container, new StickerView.StickerState() {
            @Override
            public void showEditPanel(StickerView stickerView) {
                shown = stickerView;
            }

            @Override
            public void onDuplicateListener(Bitmap bitmap, Matrix matrix) {
            }

            @Override
            public void hideEditBar(StickerView stickerView) {
                hidden = stickerView;
            }
        });
    }

    @Test
    public void touchOutsideTheStickerIsNotTaken() {
        StickerView sticker = addSticker();
        // The point (300, 300) is outside the sticker's 100 to 150 square, so no edit panel opens
        // and the matrix keeps x at 100.
        touch(container, MotionEvent.ACTION_DOWN, 300, 300);
        assertNull(shown);
        assertEquals(100f, map(sticker, 0, 0)[0], 0.01f);
    }

    @Test
    public void deleteHandleRemovesTheSelectedSticker() {
        StickerView sticker = addSticker();
        sticker.setViewSelected(true);
        // The point (100, 100) is the selected sticker's top-left corner. Touching there must
        // remove the view from the container and report it through hideEditBar.
        touch(container, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0, container.getChildCount());
        assertSame(sticker, hidden);
    }

    @Test
    public void zoomHandleScalesAndRotatesAboutTheCentre() {
        StickerView sticker = addSticker();
        sticker.setViewSelected(true);
        // The drag starts on the bottom-right corner (150, 150) and moves to (175, 175). Measured
        // from the centre (125, 125), the handle goes from 25 to 50 on each axis, so the scale
        // doubles about the centre. The left edge moves from 100 to 75 and the right edge moves to
        // 175.
        touch(container, MotionEvent.ACTION_DOWN, 150, 150);
        touch(container, MotionEvent.ACTION_MOVE, 175, 175);
        touch(container, MotionEvent.ACTION_UP, 175, 175);
        assertEquals(75f, map(sticker, 0, 0)[0], 0.01f);
        assertEquals(175f, map(sticker, 50, 50)[0], 0.01f);

        // The handle is dragged from (175, 175) to (75, 175). Its offset from the centre goes from
        // (50, 50) to (-50, 50): the same distance, so the same scale, but a quarter turn. The
        // corner therefore ends exactly under the finger.
        touch(container, MotionEvent.ACTION_DOWN, 175, 175);
        touch(container, MotionEvent.ACTION_MOVE, 75, 175);
        float[] corner = map(sticker, 50, 50);
        assertEquals(75f, corner[0], 0.01f);
        assertEquals(175f, corner[1], 0.01f);
    }
}
