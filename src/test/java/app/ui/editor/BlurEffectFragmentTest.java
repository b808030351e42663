package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garreza.photo.activity.FrameEditorActivity;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.AssetDirShadow;
import beautyroom.beauty.body.photoeditor.R;

/** The blur-effect tool as the frame editor opens it; Save and the eraser are in FrameEditorActivityTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssetDirShadow.class)
public class BlurEffectFragmentTest {
    FrameEditorActivity activity;
    BlurEffectFragment effect;

    /** Starts the frame editor with MainActivity.openFrameEditor's intent for a checkered photo, then opens the tool. */
    @Before
    public void openTool() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                photo.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("selectedSticker", "sticker");
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        click(activity.findViewById(R.id.button_pip_blur_effect));
        effect = (BlurEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("effect_fragment");
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return effect.requireView().findViewById(id);
    }

    /** A finger put down and lifted at the given fraction of the bar's width. */
    static void slide(SeekBar bar, float fraction) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000 * fraction, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1000 * fraction, 20, 0));
    }

    static Bitmap thumbnail(View view) {
        return ((RoundedDrawable) ((RoundedImageView) view).getDrawable()).getSourceBitmap();
    }

    @Test
    public void eachThumbnailShowsItsModeAndATapSwitchesToIt() {
        Bitmap focal = thumbnail(view(R.id.imvFocal));
        Bitmap motion = thumbnail(view(R.id.imvMotion));
        Bitmap radial = thumbnail(view(R.id.imvRadius));
        assertFalse(focal.sameAs(motion) || motion.sameAs(radial) || radial.sameAs(focal));
        assertEquals(View.VISIBLE, view(R.id.maskFocal).getVisibility());

        Bitmap before = effect.blurView.getBitmap();
        click(view(R.id.imvMotion));
        assertEquals(View.VISIBLE, view(R.id.optionMotion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.maskMotion).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.maskFocal).getVisibility());
        assertFalse(before.sameAs(before = effect.blurView.getBitmap()));

        click(view(R.id.imvRadius));
        assertEquals(View.INVISIBLE, view(R.id.optionMotion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.optionRadial).getVisibility());
        assertFalse(before.sameAs(effect.blurView.getBitmap()));
        click(view(R.id.imvRadius));
        assertEquals(View.INVISIBLE, view(R.id.optionRadial).getVisibility());
    }

    @Test
    public void eachSliderChangesTheLiveView() {
        int[][] modes = {
                {R.id.imvFocal, R.id.DistanceFocal, R.id.fadeFocal, R.id.sizeFocal, R.id.hardnessFocal},
                {R.id.imvMotion, R.id.seekBarMotion, R.id.seekBarMotionFade, R.id.seekBarMotionAngle},
                {R.id.imvRadius, R.id.seekBarRadial, R.id.fadeRadial}};
        float fraction = 0.3f;
        for (int[] mode : modes) {
            click(view(mode[0]));
            for (int i = 1; i < mode.length; i++) {
                Bitmap before = effect.blurView.getBitmap();
                slide((SeekBar) view(mode[i]), fraction += 0.07f);
                assertFalse(view(mode[i]).getResources().getResourceEntryName(mode[i]), before.sameAs(effect.blurView.getBitmap()));
            }
        }
    }

    @Test
    public void backClosesTheToolAndKeepsThePhoto() {
        Bitmap photo = activity.originalBitmap2;
        click(view(R.id.btnBack));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("effect_fragment"));
        assertSame(photo, activity.originalBitmap2);
    }
}
