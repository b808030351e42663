package photo.editor.core.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.collage.base.common.model.decorate.DecorateItem;
import app.editor.core.view.sticker.CollageEditor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private FrameLayout container;
    private StickerView shown;
    private StickerView hidden;
    private Bitmap copy;
    private DecorateItem released;

    /** A 50 x 50 sticker at (100, 100) in a 500 x 500 container, as the editors add one. */
    public static StickerView addSticker(FrameLayout container, StickerView.StickerState state) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        StickerView sticker = new StickerView(container.getContext(), bitmap, null, icon, icon, "tag", null);
        sticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(container));
        sticker.setStickerViewEditModeListener(state);
        Matrix matrix = new Matrix();
        matrix.setTranslate(100, 100);
        sticker.setMatrix(matrix);
        container.addView(sticker);
        container.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 500, 500);
        return sticker;
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static float[] map(StickerView sticker, float x, float y) {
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
        StickerView sticker = addSticker(container, new StickerView.StickerState() {
            @Override
            public void showEditPanel(StickerView stickerView) {
                shown = stickerView;
            }

            @Override
            public void onDuplicateListener(Bitmap bitmap, Matrix matrix) {
                copy = bitmap;
            }

            @Override
            public void hideEditBar(StickerView stickerView) {
                hidden = stickerView;
            }
        });
        sticker.setOnDecorateViewTouchUp(item -> released = item);
        return sticker;
    }

    @Test
    public void dragSelectsAndMovesTheSticker() {
        StickerView sticker = addSticker();
        touch(container, MotionEvent.ACTION_DOWN, 120, 120);
        touch(container, MotionEvent.ACTION_MOVE, 170, 140);
        touch(container, MotionEvent.ACTION_UP, 170, 140);
        assertEquals(150f, map(sticker, 0, 0)[0], 0.01f);
        assertEquals(120f, map(sticker, 0, 0)[1], 0.01f);
        assertSame(sticker, shown);
        assertSame(sticker.getData(), released);
    }

    @Test
    public void touchOutsideTheStickerIsNotTaken() {
        StickerView sticker = addSticker();
        touch(container, MotionEvent.ACTION_DOWN, 300, 300);
        assertNull(shown);
        assertEquals(100f, map(sticker, 0, 0)[0], 0.01f);
    }

    @Test
    public void deleteHandleRemovesTheSelectedSticker() {
        StickerView sticker = addSticker();
        sticker.setViewSelected(true);
        touch(container, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0, container.getChildCount());
        assertSame(sticker, hidden);
    }

    @Test
    public void zoomHandleScalesAndRotatesAboutTheCentre() {
        StickerView sticker = addSticker();
        sticker.setViewSelected(true);
        touch(container, MotionEvent.ACTION_DOWN, 150, 150);
        touch(container, MotionEvent.ACTION_MOVE, 175, 175);
        touch(container, MotionEvent.ACTION_UP, 175, 175);
        assertEquals(75f, map(sticker, 0, 0)[0], 0.01f);
        assertEquals(175f, map(sticker, 50, 50)[0], 0.01f);

        touch(container, MotionEvent.ACTION_DOWN, 175, 175);
        touch(container, MotionEvent.ACTION_MOVE, 75, 175);
        float[] corner = map(sticker, 50, 50);
        assertEquals(75f, corner[0], 0.01f);
        assertEquals(175f, corner[1], 0.01f);
    }

    @Test
    public void holdingTheStickerAsksForACopy() {
        StickerView sticker = addSticker();
        touch(container, MotionEvent.ACTION_DOWN, 120, 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(sticker.getSavedStickerBitmap(), copy);
    }

    @Test
    public void resetTakesTheMotionBlurOff() {
        StickerView sticker = addSticker();
        sticker.setMotionBlur(8f, 0f);
        sticker.resetTransform(0f, 0f, 0, 0, 0);
        assertSame(sticker.sourceBitmap, sticker.getSavedStickerBitmap());
    }
}
