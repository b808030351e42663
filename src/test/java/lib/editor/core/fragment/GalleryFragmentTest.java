package lib.editor.core.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.common.DialogUtils;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /** The device's photos, newest first: id, file, rotation, album. */
    public static class Photos extends ContentProvider {
        static final Object[][] ROWS = {
                {31L, "/sdcard/DCIM/c.jpg", 90, "Camera"},
                {22L, "/sdcard/Pictures/b.jpg", 0, "Pictures"},
                {13L, "/sdcard/DCIM/a.jpg", 180, "Camera"},
                {4L, "/sdcard/DCIM/z.jpg", 0, "Camera"},
                {2L, "/sdcard/DCIM/y.jpg", 0, "Camera"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

    /** The MediaStore serves Photos, the app may read them, and the thumbnails' Picasso has its context. */
    @Before
    public void photosAllowed() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryFragment.readPermission());
    }

    public static void tap(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rcv_gallery_photos);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The collage screen the picks open: its intent, checked to be started by class name with request 404. */
    public static Intent collageStarted(Activity activity) {
        activity.findViewById(R.id.btn_gallery_done).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.garreza.photo.activity.CollageArtActivity", started.intent.getComponent().getClassName());
        assertEquals(GalleryFragment.REQUEST_COLLAGE, started.requestCode);
        return started.intent;
    }

    @Test
    public void homeGalleryOpensTheCollageOnThePicksAndCloses() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as MainActivity.showGalleryFragment(false, false, false) does it
        GalleryFragment gallery = DialogUtils.addGalleryFragment(home, android.R.id.content, true);
        gallery.setShowTabs(false);
        gallery.setShowBack(false);
        gallery.setAnimated(false);
        gallery.commit();
        gallery.addToBackStack(GalleryFragment.BACK_STACK_TAG);
        tap(home, 2);
        tap(home, 0);

        Intent collage = collageStarted(home);
        assertArrayEquals(new long[]{13L, 31L}, collage.getLongArrayExtra("photo_id_list"));
        assertArrayEquals(new int[]{180, 90}, collage.getIntArrayExtra("photo_orientation_list"));
        assertEquals("/sdcard/DCIM/a.jpg", collage.getStringExtra("selected_image_path"));
        assertEquals(false, collage.getBooleanExtra("is_scrap_book", true));

        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        DialogUtils.findGalleryFragment(home).closeGallery();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findGalleryFragment(home));
    }
}
