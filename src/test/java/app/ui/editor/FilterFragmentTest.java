/*
 * Tests the filter panel against colours worked out on their own: a drawable's sample pixel is
 * blended over SOURCE with the PorterDuff mode the panel should use. Each test builds a 40x30
 * SOURCE bitmap and records what the callback hands to onResult and onPreview. Results come from a
 * background task, so awaitResult polls the main looper until one arrives, then clears it so the
 * next wait needs a fresh hand-over. Preview checks read the preview field straight after a tap or
 * release, with no wait.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
    /**
     * A uniform source, so a single pixel of the result stands for the whole picture.
     */
    private static final int SOURCE = Color.rgb(200, 100, 50);
    private Bitmap result;
    private Bitmap preview;
    private FilterFragment fragment;

    /**
     * Builds the fragment without adding it, so the headless test can drive it without a view.
     */
    private FilterFragment create() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(SOURCE);
        FilterFragment filter = FilterFragment.newInstance();
        filter.setSourceBitmap(source);
        filter.setBitmapCallback(new FilterFragment.BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onPreview(Bitmap bitmap) {
                preview = bitmap;
            }
        });
        return filter;
    }

    private void start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = create();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background filter task to hand its picture over; returns its middle pixel. */
    private int awaitResult() throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; each idle lets the task's completion,
        // posted to the main looper, reach the callback.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result);
        // (20, 15) is the centre of the 40x30 source.
        int pixel = result.getPixel(20, 15);
        // Cleared so a later awaitResult cannot pass on a stale picture.
        result = null;
        return pixel;
    }

    private void tab(int index) {
        fragment.tabLayout.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(int listId, int position) {
        RecyclerView list = fragment.requireView().findViewById(listId);
        // Holders exist only for positions that are laid out, so the list is scrolled there and
        // idled before the lookup.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void userReleases(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Only the release is reported, and by then the listener can read the bar's new progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is ignored and each colour channel may differ by up to 2 to absorb rounding; on
        // failure the message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }

    /** The source with the middle colour of a drawable blended over it. */
    private static int blended(int drawable, PorterDuff.Mode mode) {
        // Samples the drawable at (8, 8) as the colour that gets blended.
        int color = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(8, 8);
        Bitmap expected = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        expected.eraseColor(SOURCE);
        // Blending that colour onto a 1x1 SOURCE pixel gives the expected result pixel.
        new Canvas(expected).drawColor(color, mode);
        return expected.getPixel(0, 0);
    }

    @Test
    public void headlessFrameBlendHandsTheBlendedPictureBack() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = create();
        // No fragment transaction here: the redraw flag, the activity and the frame are set
        // directly, and the task is started by hand.
        fragment.setNeedsRedraw(true);
        fragment.attachActivity(activity);
        fragment.setFrame(true, R.drawable.overlay_2);
        fragment.startFilterTask();
        // A frame result is expected to be the frame colour blended over the source in SCREEN
        // mode.
        assertColor(blended(R.drawable.overlay_2, PorterDuff.Mode.SCREEN), awaitResult());
    }

    @Test
    public void lightListAndItsOpacity() throws InterruptedException {
        start();
        tab(1);
        tab(0);
        tapItem(R.id.overlay_RecyclerView, 1);
        // Light item 1 is expected to blend in SCREEN mode.
        assertColor(blended(R.drawable.overlay_1, PorterDuff.Mode.SCREEN), awaitResult());
        userReleases(fragment.lightSeekBar, 0);
        // At opacity 0 the light drops out and the source comes back.
        assertColor(SOURCE, awaitResult());
    }

    @Test
    public void textureListAndItsOpacity() throws InterruptedException {
        start();
        tab(1);
        tapItem(R.id.texture_RecyclerView, 1);
        // Texture item 1 blends with MULTIPLY and texture item 3 with SCREEN, so the mode depends
        // on the texture picked.
        assertColor(blended(R.drawable.texture_1, PorterDuff.Mode.MULTIPLY), awaitResult());
        tapItem(R.id.texture_RecyclerView, 3);
        assertColor(blended(R.drawable.texture_3, PorterDuff.Mode.SCREEN), awaitResult());
        userReleases(fragment.textureSeekBar, 0);
        assertColor(SOURCE, awaitResult());
    }

    @Test
    public void beautyFilterAdjustsThePixels() {
        start();
        tab(2);
        tapItem(R.id.beauty_RecyclerView, 5);
        int pixel = preview.getPixel(5, 5);
        // Beauty item 5 must give equal red, green and blue in the preview.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
    }

    @Test
    public void resetDropsLightAndTexture() throws InterruptedException {
        start();
        tab(1);
        tapItem(R.id.texture_RecyclerView, 2);
        awaitResult();
        fragment.requireView().findViewById(R.id.btn_toggle_reset).performClick();
        // Reset must bring back SOURCE and set the texture index back to 0.
        assertColor(SOURCE, awaitResult());
        assertEquals(0, fragment.effectParams.textureIndex);
    }

    @Test
    public void cancelRestoresOkKeepsAndStyleToggles() throws InterruptedException {
        start();
        tab(1);
        tapItem(R.id.texture_RecyclerView, 1);
        awaitResult();
        fragment.requireView().findViewById(R.id.button_lib_cancel).performClick();
        // Cancel discards the texture, and the switcher is then expected to show child 1.
        assertColor(SOURCE, awaitResult());
        assertEquals(1, fragment.switcher.getDisplayedChild());
        tab(0);
        tapItem(R.id.overlay_RecyclerView, 3);
        awaitResult();
        fragment.requireView().findViewById(R.id.button_lib_ok).performClick();
        // OK keeps overlay item 3 in effectParams.
        assertEquals(3, fragment.effectParams.overlayIndex);
        Button style = fragment.requireView().findViewById(R.id.btn_filter_change_style);
        style.performClick();
        // After one click the style button reads "Fit", and the new result still matches overlay 3
        // blended in SCREEN mode.
        assertEquals("Fit", style.getText().toString());
        assertColor(blended(R.drawable.overlay_3, PorterDuff.Mode.SCREEN), awaitResult());
    }

    @Test
    public void barReleasedDuringAPassIsAppliedAfterIt() {
        List<Runnable> passes = new ArrayList<>();
        // Each background pass is queued in the list rather than run, so the test controls when
        // passes execute.
        ShadowPausedAsyncTask.overrideExecutor(passes::add);
        start();
        tab(1);
        tab(0);
        tapItem(R.id.overlay_RecyclerView, 1);
        // Running the queued pass leaves its completion posted to the main looper, so the bar is
        // released while the pass is still open.
        passes.remove(0).run();
        userReleases(fragment.lightSeekBar, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one more pass must be queued after the first completes: the release is neither
        // dropped nor run twice.
        assertEquals(1, passes.size());
        passes.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The late pass is run and delivered, and its result must reflect opacity 0, which is the
        // plain source.
        assertColor(SOURCE, result.getPixel(20, 15));
    }

    @Test
    public void beautyOpacityFadesTheFilteredPictureThenANewSource() {
        start();
        tab(2);
        tapItem(R.id.beauty_RecyclerView, 5);
        userReleases(fragment.beautySeekBar, 100);
        int pixel = preview.getPixel(5, 5);
        // Releasing at 100 gives a preview alpha of 100, so the bar value becomes the alpha byte
        // as it is.
        assertEquals(100, Color.alpha(pixel));
        assertEquals(Color.red(pixel), Color.blue(pixel));
        Bitmap next = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        next.eraseColor(Color.BLUE);
        fragment.replaceSourceBitmap(next);
        userReleases(fragment.beautySeekBar, 50);
        // After the source is replaced, releasing at 50 must give the new blue source with alpha
        // 50 and its colour unchanged.
        assertEquals(Color.argb(50, 0, 0, 255), preview.getPixel(5, 5));
    }

    @Test
    public void sharedControlShows() {
        start();
        fragment.showControl(4);
        // showControl(4) must make controlFlipper display its child 4.
        assertEquals(4, fragment.controlFlipper.getDisplayedChild());
    }
}
