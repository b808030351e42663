/*
 * Tests StateSaver's text sticker flow in a bare FragmentActivity. addTextFragment opens the text
 * editor fragment in a container, and submit types into it and presses OK. The result is a
 * TextStickerView in the sticker layer. The tests then check its drawing, editing in place, the
 * back key, and saving to and restoring from a Bundle.
 */
package app.editor.core.view.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import base.collage.app.view.text.TextStickerView;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StateSaverTest {
    /**
     * An id for the fragment container, set on the view by hand in setUp.
     */
    private static final int FRAGMENT_CONTAINER = 0x7f0affff;
    private FragmentActivity activity;
    private FrameLayout stickers;
    private final StateSaver saver = new StateSaver();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        FrameLayout fragments = new FrameLayout(activity);
        fragments.setId(FRAGMENT_CONTAINER);
        root.addView(stickers);
        // Fragments are added after stickers, so the editor lies over them.
        root.addView(fragments);
        activity.setContentView(root);
    }

    private void submit(String text) {
        // The editor is found by the tag "text_fragment", so submit only works while it is open.
        View editor = activity.getSupportFragmentManager().findFragmentByTag("text_fragment").requireView();
        ((EditText) editor.findViewById(R.id.text_lib_edittext)).setText(text);
        editor.findViewById(R.id.text_lib_ok).performClick();
    }

    @Test
    public void submittedTextBecomesATextStickerThatDrawsIt() {
        saver.addTextFragment(activity, stickers, FRAGMENT_CONTAINER);
        submit("Hello");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text_fragment"));
        TextStickerView sticker = (TextStickerView) stickers.getChildAt(0);
        assertEquals("Hello", sticker.getTextData().text);
        assertTrue(sticker.isViewSelected());

        Bitmap drawn = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing the text data alone, at a width of 1080, must leave at least one pixel with
        // alpha above 0.
        StateSaver.drawText(new Canvas(drawn), sticker.getTextData(), 1080);
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        boolean painted = false;
        for (int pixel : pixels) {
            painted |= Color.alpha(pixel) > 0;
        }
        assertTrue(painted);
    }

    @Test
    public void tappingASelectedTextEditsItInPlaceAndBackLeavesItAlone() {
        saver.addTextFragment(activity, stickers, FRAGMENT_CONTAINER);
        submit("Hello");
        TextStickerView sticker = (TextStickerView) stickers.getChildAt(0);
        // Moving 40 pixels right on top of the current matrix gives the sticker a transform that
        // the edit must keep.
        Matrix moved = new Matrix();
        moved.setTranslate(40, 0);
        moved.preConcat(sticker.getData().viewMatrix);
        sticker.setMatrix(moved);

        sticker.performClick();
        // The first back closes the editor the click opened and leaves the sticker shown; a second
        // back finds nothing to close.
        assertTrue(saver.handleBackPress(activity));
        assertEquals(View.VISIBLE, sticker.getVisibility());
        assertFalse(saver.handleBackPress(activity));

        sticker.performClick();
        submit("Bye");
        // Editing changes the same sticker: there is still one child, it has the new text, and the
        // earlier move is kept.
        assertEquals(1, stickers.getChildCount());
        assertEquals("Bye", sticker.getTextData().text);
        assertFalse(sticker.getTextData().isUntransformed());
    }

    @Test
    public void textsComeBackAfterARestartAndBackClearsTheSelection() {
        saver.addTextFragment(activity, stickers, FRAGMENT_CONTAINER);
        submit("Hello");
        Bundle state = new Bundle();
        saver.saveState(state, stickers, null);

        // setUp builds a new activity and an empty sticker layer, so the sticker can only come
        // back from the Bundle.
        setUp();
        new StateSaver().restoreState(activity, state, stickers, FRAGMENT_CONTAINER, null);
        TextStickerView sticker = (TextStickerView) stickers.getChildAt(0);
        assertEquals("Hello", sticker.getTextData().text);
        sticker.setViewSelected(true);
        // deselectAll reports whether it cleared anything: true with a selected sticker, false
        // once none is selected.
        assertTrue(StateSaver.deselectAll(stickers));
        assertFalse(StateSaver.deselectAll(stickers));
    }
}
