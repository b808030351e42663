/*
 * Tests the blur-effect tool inside the frame editor, with native graphics on a 360 by 720 dp
 * screen. Three thumbnails choose focal, motion or radial mode, each with its own option panel and
 * sliders, and every change is checked against the bitmap of the live blurView. Touches go through
 * Touch, so a tap hidden behind another view fails. AssetDirShadow makes asset folder listing
 * behave as on a device.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static app.Touch.click;
import static app.Touch.slide;
import static app.Touch.tap;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.activity.FrameEditorActivityTest;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.AssetDirShadow;
import beautyroom.beauty.body.photoeditor.R;

/** The blur-effect tool as the frame editor opens it; Save and the eraser are in FrameEditorActivityTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssetDirShadow.class, qualifiers = "w360dp-h720dp-mdpi")
public class BlurEffectFragmentTest {
    FrameEditorActivity activity;
    BlurEffectFragment effect;

    /** Opens the tool in the frame editor, started as MainActivity.openFrameEditor starts it. */
    @Before
    public void openTool() throws Exception {
        activity = FrameEditorActivityTest.open(FrameEditorActivityTest.intent(120, 80, 0));
        click(activity, R.id.button_pip_blur_effect);
        // The tool is looked up by its fragment tag after the toolbar button is tapped.
        effect = (BlurEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("effect_fragment");
    }

    View view(int id) {
        return effect.requireView().findViewById(id);
    }

    static Bitmap thumbnail(View view) {
        // Returns the bitmap a thumbnail was made from, taken from its RoundedDrawable.
        return ((RoundedDrawable) ((RoundedImageView) view).getDrawable()).getSourceBitmap();
    }

    @Test
    public void eachThumbnailShowsItsModeAndATapSwitchesToIt() {
        Bitmap focal = thumbnail(view(R.id.imvFocal));
        Bitmap motion = thumbnail(view(R.id.imvMotion));
        Bitmap radial = thumbnail(view(R.id.imvRadius));
        // All three thumbnails must differ pairwise.
        assertFalse(focal.sameAs(motion) || motion.sameAs(radial) || radial.sameAs(focal));
        assertEquals(View.VISIBLE, view(R.id.maskFocal).getVisibility());

        Bitmap before = effect.blurView.getBitmap();
        tap(view(R.id.imvMotion));
        assertEquals(View.VISIBLE, view(R.id.optionMotion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.maskMotion).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.maskFocal).getVisibility());
        // The receiver is read before the argument reassigns before, so this compares the old and
        // new bitmaps and keeps the new one for the next check.
        assertFalse(before.sameAs(before = effect.blurView.getBitmap()));

        tap(view(R.id.imvRadius));
        assertEquals(View.INVISIBLE, view(R.id.optionMotion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.optionRadial).getVisibility());
        assertFalse(before.sameAs(effect.blurView.getBitmap()));
        // Tapping the selected mode again hides its options.
        tap(view(R.id.imvRadius));
        assertEquals(View.INVISIBLE, view(R.id.optionRadial).getVisibility());
    }

    @Test
    public void eachSliderChangesTheLiveView() {
        int[][] modes = {
                {R.id.imvFocal, R.id.DistanceFocal, R.id.fadeFocal, R.id.sizeFocal, R.id.hardnessFocal},
                {R.id.imvMotion, R.id.seekBarMotion, R.id.seekBarMotionFade, R.id.seekBarMotionAngle},
                {R.id.imvRadius, R.id.seekBarRadial, R.id.fadeRadial}};
        // Each slide raises progress by 7, so the sliders are set to 37, 44, 51 percent of their
        // max and onward, each a new value.
        int progress = 30;
        for (int[] mode : modes) {
            tap(view(mode[0]));
            for (int i = 1; i < mode.length; i++) {
                Bitmap before = effect.blurView.getBitmap();
                SeekBar bar = (SeekBar) view(mode[i]);
                slide(bar, bar.getMax() * (progress += 7) / 100);
                // The message names the slider that failed to change the view.
                assertFalse(view(mode[i]).getResources().getResourceEntryName(mode[i]), before.sameAs(effect.blurView.getBitmap()));
            }
        }
    }

    @Test
    public void backClosesTheToolAndKeepsThePhoto() {
        Bitmap photo = activity.sourceBitmap;
        tap(view(R.id.btnBack));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("effect_fragment"));
        // Back must leave the activity's photo as the same object, not a processed one.
        assertSame(photo, activity.sourceBitmap);
    }
}
