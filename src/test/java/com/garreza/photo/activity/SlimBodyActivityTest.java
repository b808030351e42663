/*
 * Runs SlimBodyActivity under Robolectric with the extras that open it in hair colour mode. It
 * checks that the title switches to the hair colour string, that the picture is shown with its
 * width and height swapped, and that the back button finishes the activity.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class SlimBodyActivityTest {

    @Test
    public void hairColourShowsThePhotoUprightAndBackGoesHome() throws Exception {
        // as MainActivity's hair colour pick sends it; the 40x30 photo is turned 90 degrees
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", SaveAndShareActivityTest.savedPicture("hair.jpg").getAbsolutePath())
                .putExtra("orientationImage", 90)
                .putExtra("HairColor", true);
        // setup() takes the activity through create, start and resume, so the views and the
        // decoded photo exist before the asserts read them.
        SlimBodyActivity activity = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.hair_color_title),
                ((TextView) activity.findViewById(R.id.txt_slim_body_title)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imv_slim_body_photo)).getDrawable()).getBitmap();
        // A quarter turn swaps the sides: 40 wide by 30 high must come out 30 wide by 40 high.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());

        activity.findViewById(R.id.btn_slim_body_back).performClick();
        // isFinishing() turns true as soon as finish() has been called, so the back click needs no
        // looper idle before this check.
        assertTrue(activity.isFinishing());
    }
}
