package app.ui.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    private int[] cropped;
    private boolean cancelled;

    private CropFragment start(Bitmap source) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CropFragment fragment = new CropFragment();
        fragment.setSourceBitmap(source);
        fragment.setCropCallback(new CropFragment.CropCallback() {
            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                cropped = new int[]{left, top, right, bottom};
            }

            @Override
            public void onCancel() {
                cancelled = true;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void freeModeCropsWholePictureAndCancelReportsCancel() {
        CropFragment fragment = start(Bitmap.createBitmap(120, 300, Bitmap.Config.ARGB_8888));
        fragment.requireView().findViewById(R.id.button_apply_action).performClick();
        assertArrayEquals(new int[]{0, 0, 120, 300}, cropped);
        fragment.requireView().findViewById(R.id.button_cancel_action).performClick();
        assertTrue(cancelled);
    }
}
