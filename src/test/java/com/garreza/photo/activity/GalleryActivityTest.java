/*
 * Checks that the gallery screen, started with no extras, lists pictures from both editors' save
 * folders with the newest first, and that tapping the first row opens the save-and-share screen on
 * that picture. Two pictures are placed in two different folders with set modification times. The
 * activity is then built, and the main looper is pumped until Picasso has filled both row images.
 * Only then is the first row tapped.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import app.Touch;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Makes a picture through SaveAndShareActivityTest.savedPicture, moves it into the given
     * folder under the given name, and stamps its modification time so the gallery's order can be
     * forced.
     */
    private static File saved(File folder, String name, long time) throws Exception {
        // The folder is made first so it exists before the picture is renamed into it.
        folder.mkdirs();
        File file = SaveAndShareActivityTest.savedPicture(name);
        File moved = new File(folder, name);
        file.renameTo(moved);
        // The frame picture gets 1,000,000 ms and the collage 2,000,000 ms, so the collage is the
        // newer one and must be listed first.
        moved.setLastModified(time);
        return moved;
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-mdpi")
    public void showsBothEditorsSavesNewestFirstAndOpensTheTappedOne() throws Exception {
        // Picasso takes its context from this provider, and the adapter needs Picasso when it
        // binds thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The folder named by R.string.directory under external storage; the collage goes to
        // BrushBitmapLoader's save path, so both sources are covered.
        saved(new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory)), "frame.jpg", 1_000_000L);
        File newest = saved(new File(BrushBitmapLoader.getSavePath(context)), "collage.jpg", 2_000_000L);

        // as Navigator.openCollection starts it: no extras
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picasso decodes on its threads and batches the results on the clock.
        for (int i = 0; i < 100 && !shown(list); i++) {
            // Each round sleeps so Picasso's threads can decode, then advances the main looper by
            // 100 ms to deliver the results. There are at most 100 rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shown(list));
        // Child 0 is the newest picture, so the save screen must receive the collage's path as
        // KEY_CHOOSE.
        Touch.tap(list.getChildAt(0));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), share.getStringExtra("KEY_CHOOSE"));
    }

    /**
     * True only when both rows are laid out and both row images hold a drawable, that is, when
     * Picasso has delivered both thumbnails.
     */
    private static boolean shown(RecyclerView list) {
        return list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.imv_gallery_item)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.imv_gallery_item)).getDrawable() != null;
    }
}
