/*
 * Tests the motion trail panel on a 100x100 white source with a red square covering pixels 10 to
 * 29. drag turns points given in source pixels into view coordinates, the way the view fits the
 * square picture, and dispatches them as one gesture. at() reads the applied bitmap at a source
 * point scaled by k. The callback records the dismiss flag and the applied bitmap, which the tests
 * check after apply, cancel, back or reset.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.util.MotionView;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionFragmentTest {
    private Bitmap applied;
    /**
     * Null until a dismissal is reported, then the isPanel flag it carried.
     */
    private Boolean dismissed;
    /** The fragment fits the 100x100 source to the screen; k turns source pixels into fitted ones. */
    private static float k;

    /** As the frame editor does: newInstance, callback, source bitmap, the launch extras, add. */
    private MotionFragment start() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        for (int x = 10; x < 30; x++) {
            for (int y = 10; y < 30; y++) {
                source.setPixel(x, y, Color.RED);
            }
        }
        MotionFragment fragment = MotionFragment.newInstance();
        fragment.setCallback(new MotionFragment.MotionCallback() {
            @Override
            public void onMotionDismissed(boolean isPanel) {
                dismissed = isPanel;
            }

            @Override
            public void onMotionApplied(Bitmap bitmap) {
                applied = bitmap;
            }
        });
        fragment.setSourceBitmap(source);
        // The activity's launch extras are passed on as the fragment arguments.
        fragment.setArguments(activity.getIntent().getExtras());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "motion_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // For example, if the fitted bitmap is 300 pixels wide, k is 3 and source point (85, 20)
        // is read at (255, 60).
        k = fragment.sourceBitmap.getWidth() / 100f;
        return fragment;
    }

    /** A drag through points given in the 100x100 source's pixels. */
    private static void drag(MotionFragment fragment, int... xy) {
        MotionView view = fragment.motionView;
        // Fits the 100x100 square to the view's smaller side and centres it; a 480x800 view gives
        // scale 4.8 and offsets 0 and (800 - 480) / 2 = 160.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 100f;
        Matrix toView = new Matrix();
        toView.setScale(scale, scale);
        toView.postTranslate((view.getWidth() - 100 * scale) / 2, (view.getHeight() - 100 * scale) / 2);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = {xy[i], xy[i + 1]};
            toView.mapPoints(p);
            // The first pair is sent as DOWN, the last as UP and the rest as MOVE; the event times
            // t + i keep them in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[0], p[1], 0));
        }
    }

    private static int at(Bitmap bitmap, int x, int y) {
        // Scaled coordinates are rounded to the nearest pixel.
        return bitmap.getPixel(Math.round(x * k), Math.round(y * k));
    }

    private static void outlineTheSquare(MotionFragment fragment) {
        // A closed path around the red square, 2 pixels outside it on every side.
        drag(fragment, 8, 8, 32, 8, 32, 32, 8, 32, 8, 8);
    }

    @Test
    public void drawnTrailIsFilledWithAsManyCopiesAsTheCountSliderSaysAndApplied() {
        MotionFragment fragment = start();
        View footer = fragment.requireView().findViewById(R.id.footer);
        // The footer stays hidden until an outline has been drawn, and then both the footer and
        // the eraser button show.
        assertEquals(View.INVISIBLE, footer.getVisibility());
        outlineTheSquare(fragment);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.btnEraser).getVisibility());

        // The trail runs along row 20 from x 20 to x 80.
        drag(fragment, 20, 20, 40, 20, 60, 20, 80, 20);
        ((SeekBar) fragment.requireView().findViewById(R.id.seekBar)).setProgress(0);
        // Progress 0 is shown as a count of 1 copy.
        assertEquals("1", ((TextView) fragment.requireView().findViewById(R.id.tvCount)).getText().toString());
        fragment.requireView().findViewById(R.id.button_apply_action).performClick();
        assertEquals(Color.RED, at(applied, 85, 20));
        // With one copy, the square lands near the trail's end at x 85, while the middle of the
        // trail at x 50 stays white.
        assertEquals(Color.WHITE, at(applied, 50, 20));
    }

    @Test
    public void applyWithoutEditsAndCancelDismissAndBackSaysPanel() {
        MotionFragment fragment = start();
        fragment.requireView().findViewById(R.id.button_apply_action).performClick();
        assertEquals(Boolean.FALSE, dismissed);
        // Apply with nothing drawn dismisses with false and hands no bitmap over.
        assertNull(applied);
        dismissed = null;
        fragment.requireView().findViewById(R.id.button_cancel_action).performClick();
        assertEquals(Boolean.FALSE, dismissed);
        fragment.handleBack();
        // handleBack dismisses with true, unlike the apply and cancel buttons.
        assertEquals(Boolean.TRUE, dismissed);
    }

    @Test
    public void resetDropsTheEditAndHidesTheFooter() {
        MotionFragment fragment = start();
        outlineTheSquare(fragment);
        drag(fragment, 20, 20, 80, 20);
        fragment.requireView().findViewById(R.id.btnReset).performClick();

        assertEquals(View.INVISIBLE, fragment.requireView().findViewById(R.id.footer).getVisibility());
        fragment.requireView().findViewById(R.id.button_apply_action).performClick();
        // After reset, apply acts as if nothing had been drawn.
        assertEquals(Boolean.FALSE, dismissed);
    }
}
