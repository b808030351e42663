/*
 * Shows a blue 100×100 photo in the fragment, records what the fragment reports through its
 * MotionCallback, and checks the applied bitmap and then the dismiss flag. The fragment is
 * committed synchronously so its views exist before the seek bar and apply button are driven, and
 * closePip is called only after the apply result has been checked.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.editor.MotionFragment;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipFragmentTest {
    private Bitmap applied;
    /**
     * Stays null until onMotionDismissed runs, so the final assertFalse unboxes null and throws if
     * closePip never reports back.
     */
    private Boolean dismissed;

    @Test
    public void sizeBarSetsTheFramedCopysSizeAndCloseDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        PipFragment fragment = new PipFragment();
        fragment.setSourceBitmap(photo);
        fragment.setEditListener(new MotionFragment.MotionCallback() {
            @Override
            public void onMotionDismissed(boolean isPanel) {
                dismissed = isPanel;
            }

            @Override
            public void onMotionApplied(Bitmap bitmap) {
                applied = bitmap;
            }
        });
        // commitNow attaches the fragment and builds its view before returning, so requireView
        // below cannot fail on a pending transaction.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pip_fragment").commitNow();

        ((SeekBar) fragment.requireView().findViewById(R.id.pip_size_seek_bar)).setProgress(50);
        fragment.requireView().findViewById(R.id.btn_pip_apply).performClick();
        // On row 50 with the size bar at 50, column 14 is not white while column 24 is, which
        // fixes where the framed copy's white area begins for that setting.
        assertNotEquals(Color.WHITE, applied.getPixel(14, 50));
        assertEquals(Color.WHITE, applied.getPixel(24, 50));

        fragment.closePip();
        assertFalse(dismissed);
    }
}
