/*
 * Tests the glitch panel on a 60x60 source whose red rises with x, green rises with y and blue
 * alternates between 200 and 30 in a checkerboard, so most effects move many pixels. The listener
 * records the edited bitmap and the cancel flag. tapAndSave scrolls to an effect, taps it and
 * presses save, then returns whatever was handed over, and differing counts pixels that changed.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchFragmentTest {
    private Bitmap edited;
    /**
     * A Boolean, so null tells apart "onCancel never called" from a false argument.
     */
    private Boolean cancelled;
    private GlitchFragment fragment;
    private Bitmap source;

    private void start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        source = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                // For example, (20, 10) gets red 80 and green 40, and since 20 + 10 is even, blue
                // 200.
                source.setPixel(x, y, Color.rgb(x * 4, y * 4, (x + y) % 2 == 0 ? 200 : 30));
            }
        }
        fragment = new GlitchFragment();
        fragment.setSourceBitmap(source);
        fragment.setEditListener(new MotionFragment.EditListener() {
            @Override
            public void onEdited(Bitmap bitmap) {
                edited = bitmap;
            }

            @Override
            public void onCancel(boolean canceled) {
                cancelled = canceled;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    private Bitmap tapAndSave(int position) {
        // The list is scrolled and idled first so the holder for that position is bound.
        fragment.effectList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.effectList.findViewHolderForAdapterPosition(position).itemView.performClick();
        click(R.id.btnSave_glitch);
        return edited;
    }

    /**
     * Walks a's size and counts exact mismatches; b must be at least as large as a.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
            }
        }
        return n;
    }

    @Test
    public void listShowsOneEffectThumbnailPerEffect() {
        start();
        // The adapter has one item per entry of EFFECT_LABELS.
        assertEquals(GlitchFragment.EFFECT_LABELS.length, fragment.effectAdapter.getItemCount());
        fragment.effectList.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup item = (ViewGroup) fragment.effectList.findViewHolderForAdapterPosition(4).itemView;
        Bitmap thumb = ((BitmapDrawable) ((ImageView) item.getChildAt(0)).getDrawable()).getBitmap();
        int plain = fragment.previewBitmap.getPixel(10, 10);
        // The thumbnail of effect 4 at (10, 10) must be the inversion of previewBitmap's pixel
        // there, so thumbnails are drawn from the preview bitmap.
        assertEquals(Color.rgb(255 - Color.red(plain), 255 - Color.green(plain), 255 - Color.blue(plain)), thumb.getPixel(10, 10));
    }

    @Test
    public void everyEffectChangesThePixelsAndSaveHandsThemOver() {
        start();
        for (int i = 0; i < GlitchFragment.EFFECT_LABELS.length; i++) {
            Bitmap result = tapAndSave(i);
            // Every effect must change more than 100 of the 3,600 pixels, and the effect's label
            // is the failure message.
            assertTrue(GlitchFragment.EFFECT_LABELS[i], differing(source, result) > 100);
        }
        Bitmap negative = tapAndSave(4);
        // Effect 4 inverts each channel: (80, 40, 200) at (20, 10) becomes (175, 215, 55).
        assertEquals(Color.rgb(255 - 80, 255 - 40, 255 - 200), negative.getPixel(20, 10));
        // The intensity bar is hidden while effect 4 is selected.
        assertEquals(View.GONE, fragment.intensitySeekBar.getVisibility());
    }

    @Test
    public void intensitySliderStrengthensTheEffect() {
        start();
        int weak = differing(source, tapAndSave(6));
        fragment.intensitySeekBar.setProgress(40);
        click(R.id.btnSave_glitch);
        // Effect 6 saved at its default intensity sets the baseline, and raising the bar to 40
        // must change more pixels.
        assertTrue(differing(source, edited) > weak);
    }

    @Test
    public void noneShowsThePlainPicture() {
        start();
        tapAndSave(0);
        click(R.id.imvNone);
        click(R.id.btnSave_glitch);
        // After an effect, the none button must leave the saved picture identical to the source.
        assertEquals(0, differing(source, edited));
    }

    @Test
    public void backCancels() {
        start();
        click(R.id.btnBack_glitch);
        assertNotNull(cancelled);
        // Back must call onCancel with false.
        assertFalse(cancelled);
    }
}
