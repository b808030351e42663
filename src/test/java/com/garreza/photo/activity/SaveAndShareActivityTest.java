/*
 * Drives the screen shown after an editor saves a picture: it is started on a small JPEG written
 * to the cache directory, and each test taps one button and inspects the intent Robolectric
 * recorded instead of launching it. Sharing must go through a chooser wrapping a SEND intent whose
 * content URI resolves to the same file name and byte size. Edit more and home both return to
 * MainActivity and finish this screen, and differ only in whether the picture is handed back for
 * editing.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    /** Starts the screen the way the editors do after saving: a Bundle with "KEY_CHOOSE" = the saved file. */
    static SaveAndShareActivity startOn(File saved) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", saved.getAbsolutePath());
        intent.putExtras(bundle);
        // setup() runs create, start and resume, so the preview and buttons are laid out when the
        // test looks them up.
        return Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();
    }

    static File savedPicture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×30 bitmap is enough; the share test compares the provider's size with
            // this file's real length, so the JPEG's exact bytes never matter.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void showsThePictureAndSharesItsFile() throws Exception {
        File saved = savedPicture("saved.jpg");
        SaveAndShareActivity activity = startOn(saved);
        assertNotNull(((ImageView) activity.findViewById(R.id.imv_save_share_preview)).getDrawable());

        activity.findViewById(R.id.btn_save_share_share).performClick();
        // Robolectric records started intents instead of launching them; this takes the first one
        // the share button produced.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant the receiving app could not open the content URI, so the flag
        // must be set on the inner SEND intent.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Querying through the activity's resolver with a null projection asks the provider behind
        // the URI for its default columns, which must include the OpenableColumns read below.
        try (Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("saved.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void editMoreBringsMainBackWithThePicture() throws Exception {
        File saved = savedPicture("again.jpg");
        SaveAndShareActivity activity = startOn(saved);
        activity.findViewById(R.id.btn_save_share_edit_more).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garreza.photo.activity.MainActivity", main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("editMore", false));
        assertEquals(saved.getAbsolutePath(), main.getStringExtra("imagePath"));
        // Edit more hands the saved path back to MainActivity and closes this screen rather than
        // leaving it open.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeBringsMainBackWithoutReopeningTheEditor() throws Exception {
        SaveAndShareActivity activity = startOn(savedPicture("home.jpg"));
        activity.findViewById(R.id.btn_save_share_home).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garreza.photo.activity.MainActivity", main.getComponent().getClassName());
        // Only the absent editMore extra separates this from the edit-more path, so MainActivity
        // is not asked to reopen the editor.
        assertFalse(main.hasExtra("editMore"));
        assertTrue(activity.isFinishing());
    }
}
