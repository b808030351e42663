/*
 * Drives the home screen's collage path from end to end. Photos answers media queries with three
 * fixed rows. The test taps the collage button, picks two photos in the gallery list and presses
 * done. It then reads the request the home activity started for CollageArtActivity and checks that
 * back closes the gallery. The AppData fields are static and are preset before launch, so
 * forgetTheConfig resets them after each test to keep them from leaking into later tests.
 */
package lib.editor.core.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static app.Touch.tap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.common.DialogUtils;
import app.data.AppData;
import beautyroom.beauty.body.photoeditor.R;
import lib.editor.core.navigation.Navigator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class GalleryFragmentTest {

    /** The device's photos, newest first: id, file, rotation, album. */
    public static class Photos extends ContentProvider {
        /**
         * MatrixCursor.addRow throws when a row's length differs from the column count, so the
         * rows only fit a four-column projection, and the values go into the columns by position,
         * whatever the columns are named.
         */
        static final Object[][] ROWS = {
                {31L, "/sdcard/DCIM/c.jpg", 90, "Camera"},
                {22L, "/sdcard/Pictures/b.jpg", 0, "Pictures"},
                {13L, "/sdcard/DCIM/a.jpg", 180, "Camera"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection, args and sort order are ignored: every query gets all three rows, in
            // ROWS order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing here: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void forgetTheConfig() {
        AppData.materialData = null;
        AppData.launchState = -1;
    }

    @Test
    public void homeCollageGalleryOpensTheCollageOnThePicksAndBackClosesIt() {
        // PicassoProvider is what gives Picasso.get() its context, so it is set up before any
        // screen asks Picasso for images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registered under MediaStore's authority, so the app's media queries reach ROWS rather
        // than an empty store.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Granting every permission Navigator.permissions() names means no runtime permission
        // check on that list is refused during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Navigator.permissions());
        // The remote config has been read already.
        AppData.materialData = new AppData.MaterialData(Collections.emptyList());
        AppData.launchState = 0;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        tap(home.findViewById(R.id.btn_home_collage));
        RecyclerView list = home.findViewById(R.id.rcv_gallery_photos);
        // Adapter position 2 is a.jpg (id 13) and position 0 is c.jpg (id 31), following ROWS
        // order. Tapping 2 first is why the extras list 13 before 31, so the test shows the picks
        // are sent in the order they were tapped, not in list order.
        tap(list.findViewHolderForAdapterPosition(2).itemView);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        tap(home.findViewById(R.id.btn_gallery_done));

        // Robolectric records activities started for a result instead of launching them; this
        // takes the first one still unread.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CollageArtActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(GalleryFragment.REQUEST_COLLAGE, started.requestCode);
        Intent collage = started.intent;
        assertArrayEquals(new long[]{13L, 31L}, collage.getLongArrayExtra("photo_id_list"));
        // Each rotation stays paired with its id: 180 belongs to id 13 and 90 to id 31.
        assertArrayEquals(new int[]{180, 90}, collage.getIntArrayExtra("photo_orientation_list"));
        // The path is the first pick's file, a.jpg, not the newest photo.
        assertEquals("/sdcard/DCIM/a.jpg", collage.getStringExtra("selected_image_path"));
        // With a default of true, this passes only if the extra is present and false.
        assertEquals(false, collage.getBooleanExtra("is_scrap_book", true));

        home.onBackPressed();
        // Idling runs whatever the back press posted to the main looper, such as a fragment
        // transaction, before the gallery lookup is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findGalleryFragment(home));
    }
}
