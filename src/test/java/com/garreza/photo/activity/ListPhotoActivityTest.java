package com.garreza.photo.activity;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lib.editor.core.fragment.GalleryFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoActivityTest {

    @Test
    public void picksUpToTheMaxStartingWithTheGivenPhotoThenOpensTheCollage() {
        new GalleryFragmentTest().photosAllowed();
        // as MainActivity's collage pick sends it through ActivityHelper.openActivityWithBundle
        Bundle bundle = new Bundle();
        bundle.putString("IMAGE_PATH", "/sdcard/Pictures/b.jpg");
        bundle.putInt("KEY_CHOOSE", 1);
        bundle.putInt("KEY_MAX_COUNT", 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListPhotoActivity.class).putExtras(bundle);
        ListPhotoActivity activity = Robolectric.buildActivity(ListPhotoActivity.class, intent).setup().get();

        for (int position : new int[]{0, 2, 3, 4}) {
            GalleryFragmentTest.tap(activity, position);
        }
        Intent collage = GalleryFragmentTest.collageStarted(activity);
        assertArrayEquals(new long[]{22L, 31L, 13L, 4L}, collage.getLongArrayExtra("photo_id_list"));
    }
}
