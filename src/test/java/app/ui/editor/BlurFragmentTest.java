package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurFragmentTest {
    private Bitmap result;
    private Boolean exitChanged;

    /** Left half red, right half blue. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, x < 50 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private BlurFragment start(String tag, Bitmap source) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlurFragment fragment = BlurFragment.newInstance(tag);
        fragment.setListener(new BlurFragment.BlurListener() {
            @Override
            public void onBitmapSelected(Bitmap bitmap) {
                result = bitmap;
            }

            @Override
            public void onExitRequested(boolean hasChange) {
                exitChanged = hasChange;
            }
        });
        fragment.setBitmap(source);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "blur_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Touches the brush view at bitmap point (x, y). */
    private static void touch(BlurFragment fragment, float x, float y) {
        BlurFragment.BrushView view = fragment.brushView;
        float[] p = {x, y};
        view.toView.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    @Test
    public void colorSplashBringsColourBackOnGrey() {
        BlurFragment fragment = start("colorSplash", photo());
        touch(fragment, 20, 50);
        fragment.requireView().findViewById(R.id.btn_blur_done).performClick();
        assertEquals(Color.RED, result.getPixel(20, 50));
        int grey = result.getPixel(90, 90);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
    }

    @Test
    public void closeReportsWhetherAnythingWasBrushed() {
        BlurFragment fragment = start("blur", photo());
        fragment.requireView().findViewById(R.id.btn_blur_close).performClick();
        assertFalse(exitChanged);
        touch(fragment, 10, 10);
        fragment.requestExit();
        assertTrue(exitChanged);
    }
}
