package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static File saved(File folder, String name, long time) throws Exception {
        folder.mkdirs();
        File file = SaveAndShareActivityTest.savedPicture(name);
        File moved = new File(folder, name);
        file.renameTo(moved);
        moved.setLastModified(time);
        return moved;
    }

    @Test
    public void listsBothEditorsSavesNewestFirstAndOpensTheTappedOne() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        android.content.Context context = RuntimeEnvironment.getApplication();
        saved(new File(Environment.getExternalStorageDirectory() + context.getString(R.string.directory)), "frame.jpg", 1_000_000L);
        File newest = saved(new File(BrushBitmapLoader.getSavePath(context)), "collage.jpg", 2_000_000L);

        // as Navigator.openCollection starts it: no extras
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rcv_collection);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), share.getStringExtra("KEY_CHOOSE"));
    }
}
