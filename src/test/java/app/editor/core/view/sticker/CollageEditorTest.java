package app.editor.core.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static photo.editor.core.view.sticker.StickerViewTest.touch;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lib.decor.core.sticker.kit.item.DecorateMatrix;
import photo.editor.core.view.sticker.StickerView;
import photo.editor.core.view.sticker.StickerViewTest;

@RunWith(RobolectricTestRunner.class)
public class CollageEditorTest {
    @Test
    public void selectingOneStickerClearsTheOtherAndBackClearsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CollageEditor editor = new CollageEditor();
        StickerView first = StickerViewTest.addSticker(container, null);
        first.setViewSelected(true);
        StickerView second = StickerViewTest.addSticker(container, null);
        Matrix matrix = new Matrix();
        matrix.setTranslate(300, 300);
        second.setMatrix(matrix);

        touch(container, MotionEvent.ACTION_DOWN, 320, 320);
        assertFalse(first.isViewSelected());
        assertTrue(second.isViewSelected());

        assertTrue(editor.handleBackPress());
        assertFalse(second.isViewSelected());
        assertFalse(editor.handleBackPress());
    }

    @Test
    public void releasedStickerFollowsTheCanvas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        StickerView sticker = StickerViewTest.addSticker(container, null);
        Matrix canvas = new Matrix();
        canvas.setScale(2, 2);
        sticker.setOnDecorateViewTouchUp(item -> item.applyMatrix(canvas));
        touch(container, MotionEvent.ACTION_DOWN, 120, 120);
        touch(container, MotionEvent.ACTION_UP, 120, 120);

        // The canvas moves by 10 px: the sticker goes along, as the editors' applyMatrixToStickers does it.
        canvas.postTranslate(10, 0);
        DecorateMatrix moved = new DecorateMatrix(sticker.getData().getMatrix());
        moved.postConcat(canvas);
        sticker.setMatrix(moved);
        assertEquals(110f, StickerViewTest.map(sticker, 0, 0)[0], 0.01f);
    }
}
