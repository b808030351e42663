/*
 * Tests the text editing fragment. start builds it with the given arguments and records the
 * TextData that the listener receives. One test drives the font, colour, background, opacity,
 * alignment and keyboard controls and checks what OK hands over. Another checks that empty text
 * only shows a toast, and a third checks that saved TextData is loaded back into the controls.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.ui.editor.model.text.TextData;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFragmentTest {
    /**
     * Stays null unless OK hands data to the listener.
     */
    private TextData submitted;

    private TextFragment start(Bundle args) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        fragment.setTextListener(result -> submitted = result);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void tapGridItem(View root, int gridId, int position) {
        GridView grid = root.findViewById(gridId);
        // A null view is allowed here; this only calls the grid's item click listener with the
        // position as both position and id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void editedTextWithFontColoursOpacitiesAndAlignmentIsHandedOnOk() {
        TextFragment fragment = start(new Bundle());
        View root = fragment.requireView();
        ((EditText) root.findViewById(R.id.text_lib_edittext)).setText("Hello");

        root.findViewById(R.id.text_lib_font).performClick();
        // The font button must show the font grid before an item is picked from it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridview_font).getVisibility());
        tapGridItem(root, R.id.gridview_font, 0);

        root.findViewById(R.id.text_lib_color).performClick();
        // Colour item 2 with opacity 128 is expected below as argb(128, 255, 0, 0), so the bar
        // value becomes the alpha as it is.
        tapGridItem(root, R.id.gridViewColor, 2);
        ((SeekBar) root.findViewById(R.id.seekbar_text_color_opacity)).setProgress(128);

        root.findViewById(R.id.text_lib_bg_color).performClick();
        // Background item 3 with opacity 100 is expected below as argb(100, 255, 0, 0).
        tapGridItem(root, R.id.gridViewBackgroundColor, 3);
        ((SeekBar) root.findViewById(R.id.seekbar_text_background_color_opacity)).setProgress(100);

        root.findViewById(R.id.text_lib_align).performClick();
        // Two taps on the align button are expected to leave the text aligned right.
        root.findViewById(R.id.text_lib_align).performClick();

        InputMethodManager keyboard = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean keyboardShown = shadowOf(keyboard).isSoftInputVisible();
        root.findViewById(R.id.text_lib_keyboard).performClick();
        // The keyboard button must flip soft input visibility from whatever state it started in.
        assertEquals(!keyboardShown, shadowOf(keyboard).isSoftInputVisible());
        // Pressing the keyboard button must also hide the background colour grid.
        assertEquals(View.GONE, root.findViewById(R.id.gridViewBackgroundColorContainer).getVisibility());

        root.findViewById(R.id.text_lib_ok).performClick();
        assertEquals("Hello", submitted.text);
        // The font path that item 0 of the font grid is expected to give.
        assertEquals("font_text/DejaVuSansMono-Oblique.ttf", submitted.getFontPath());
        assertEquals(Color.argb(128, 255, 0, 0), submitted.paint.getColor());
        assertEquals(Color.argb(100, 255, 0, 0), submitted.getBackgroundColor());
        assertEquals(Paint.Align.RIGHT, submitted.paint.getTextAlign());
        // The edit field's horizontal gravity must follow the chosen alignment.
        assertEquals(Gravity.RIGHT, ((EditText) root.findViewById(R.id.text_lib_edittext)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void emptyTextShowsTheEnterTextToastAndHandsNothingOn() {
        TextFragment fragment = start(new Bundle());
        View root = fragment.requireView();
        EditText editText = root.findViewById(R.id.text_lib_edittext);
        editText.setText("x");
        // The field is typed into and then cleared, so it ends empty after a change.
        editText.setText("");
        root.findViewById(R.id.text_lib_ok).performClick();
        assertNull(submitted);
        // Besides handing nothing on, OK must show the enter-text string as a toast.
        assertEquals(fragment.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingTextDataIsShownForEditing() {
        TextData data = new TextData(40);
        data.text = "Saved";
        data.paint.setTextAlign(Paint.Align.CENTER);
        data.setBackgroundColor(Color.BLUE);
        data.setBackgroundAlpha(50);
        Bundle args = new Bundle();
        // The saved data goes in under the "text_data" key as a Serializable.
        args.putSerializable("text_data", data);
        TextFragment fragment = start(args);
        View root = fragment.requireView();
        EditText editText = root.findViewById(R.id.text_lib_edittext);
        assertEquals("Saved", editText.getText().toString());
        // CENTER text alignment must show as centre horizontal gravity in the edit field.
        assertEquals(Gravity.CENTER_HORIZONTAL, editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // A background alpha of 50 must come back as progress 50 on the background opacity bar.
        assertEquals(50, ((SeekBar) root.findViewById(R.id.seekbar_text_background_color_opacity)).getProgress());
    }
}
