/*
 * Checks that a finger down on one sticker moves the selection there from another. It also checks
 * that CollageEditor's back handling clears the selection and then reports nothing more to do.
 */
package app.editor.core.view.sticker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.Touch.touch;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // A null matrix puts the sticker at the container's top-left corner.
        StickerView first = StickerViewTest.addSticker(container, null);
        first.setViewSelected(true);
        StickerView second = StickerViewTest.addSticker(container, null);
        Matrix matrix = new Matrix();
        matrix.setTranslate(300, 300);
        second.setMatrix(matrix);

        // The down goes to the container, 20 pixels inside the second sticker's translated corner.
        touch(container, MotionEvent.ACTION_DOWN, 320, 320);
        assertFalse(first.isViewSelected());
        assertTrue(second.isViewSelected());

        // The first back clears the selection and returns true; the second has nothing left and
        // returns false.
        assertTrue(editor.handleBackPress());
        assertFalse(second.isViewSelected());
        assertFalse(editor.handleBackPress());
    }
}
