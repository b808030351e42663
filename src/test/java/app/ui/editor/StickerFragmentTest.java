package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.AssetDirShadow;
import app.ui.editor.util.AppUtils;
import beautyroom.beauty.body.photoeditor.R;

/** The sticker panel, in the two editors that host it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi", shadows = AssetDirShadow.class)
public class StickerFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void writePng(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A picked photo in the intent MainActivity.openFrameEditor sends. */
    private FrameEditorActivity startFrameEditor() throws IOException {
        File photo = new File(context.getCacheDir(), "photo.png");
        writePng(photo, 300);
        Intent intent = new Intent(context, FrameEditorActivity.class).putExtra("selectedImagePath", photo.getPath())
                .putExtra("MAX_SIZE", 1500).putExtra("orientationImage", 0).putExtra("selectedSticker", "sticker")
                .putExtra("shop", false).putExtra("selectedFrameType", -1);
        // The screen size that MainActivity, where the app starts, has read.
        AppUtils.init(context);
        FrameEditorActivity activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        tap(activity, activity.findViewById(R.id.button_pip_sticker));
        return activity;
    }

    /** A finger's tap on the view, through the window. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /** A second passes and the screen draws a frame (Robolectric draws none), so the pager's scroll lands. */
    private static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the first sticker of the panel's current page. */
    private static void tapFirstSticker(Activity activity, StickerFragment panel) {
        FileListFragment page = (FileListFragment) panel.pagerAdapter.getItem(panel.viewPager.getCurrentItem());
        RecyclerView grid = page.requireView().findViewById(R.id.rcv_data);
        tap(activity, grid.getChildAt(0));
    }

    @Test
    public void frameEditorPanelShowsEachAssetFolderAndATapPutsItsStickerOnThePhoto() throws IOException {
        FrameEditorActivity activity = startFrameEditor();
        StickerFragment panel = activity.pipTool;
        // stickers/animals, stickers/hearts, stickerDefault/basic
        assertEquals(3, panel.pagerAdapter.getCount());
        assertEquals(3, panel.stickerAdapter.getItemCount());
        tap(activity, panel.recyclerView.getChildAt(2));
        assertEquals(2, panel.viewPager.getCurrentItem());

        tapFirstSticker(activity, panel);
        assertEquals(1, activity.stickerContainer.getChildCount());
        Bitmap basic = BitmapFactory.decodeStream(context.getAssets().open("stickerDefault/basic/1.png"));
        assertTrue(basic.sameAs(activity.currentSticker.sourceBitmap));
    }

    @Test
    public void collagePanelLeavesOutTheStickersFolder() throws IOException {
        File photo = new File(context.getCacheDir(), "photo.png");
        writePng(photo, 300);
        // MainActivity.startCollageArt's intent
        Intent intent = new Intent(context, CollageArtActivity.class).putExtra("selected_image_path", photo.getPath())
                .putExtra("photo_orientation_list", new int[]{0}).putExtra("is_scrap_book", false)
                .putExtra("is_shape", false).putExtra("wherefrom", CollageArtActivity.WHERE_FROM_COLLAGE);
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        tap(activity, activity.findViewById(R.id.button_mirror_sticker));
        assertEquals(1, activity.shopFragment.pagerAdapter.getCount());
    }

    @Test
    public void shopResultDropsAPackWithNoImageAndSelectsAnInstalledPackByName() throws IOException {
        FrameEditorActivity activity = startFrameEditor();
        StickerFragment panel = activity.pipTool;
        // What the shop's download leaves in the app's files.
        File dir = AppUtils.getStorageDir(context, "/s/", "");
        File pack = new File(dir, "summer");
        pack.mkdirs();
        writePng(new File(pack, "a.png"), 8);
        writePng(new File(pack, "b.png"), 8);
        File broken = new File(dir, "broken");
        broken.mkdirs();
        new File(broken, "x.txt").createNewFile();
        new File(broken, "y.txt").createNewFile();
        File brokenDat = new File(dir, "broken.dat");
        brokenDat.createNewFile();
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "summer").putExtra("is_download_completed", true));
        settle(activity);
        assertFalse(broken.exists());
        assertFalse(brokenDat.exists());
        int summer = panel.viewPager.getCurrentItem();
        assertEquals("summer", panel.pagerAdapter.getPageTitle(summer));

        tap(activity, panel.recyclerView.getChildAt(3));
        assertEquals(3, panel.viewPager.getCurrentItem());
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "summer"));
        settle(activity);
        assertEquals(summer, panel.viewPager.getCurrentItem());
        tapFirstSticker(activity, panel);
        assertTrue(activity.currentSticker.filePath.startsWith(pack.getAbsolutePath()));
    }
}
