package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.AssetDirShadow;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import beautyroom.beauty.body.photoeditor.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetDirShadow.class)
public class StickerFragmentTest {

    public static class HostActivity extends FragmentActivity implements StickerCallback {
        BrushAsset selected;

        @Override
        public void onItemSelected(BrushAsset item, int position) {
            selected = item;
        }

        @Override
        public void onItemDownloaded(BrushAsset item, int position) {
        }
    }

    private HostActivity host;

    private StickerFragment start(boolean loadDefault) {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ScreenUtils.setupScreen(host);
        StickerFragment fragment = StickerFragment.newInstance(null, loadDefault);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first sticker of the pager's current page. */
    private void tapFirstSticker(StickerFragment fragment) {
        FileListFragment page = (FileListFragment) fragment.pagerAdapter.getItem(fragment.viewPager.getCurrentItem());
        RecyclerView grid = page.requireView().findViewById(R.id.rcv_data);
        grid.measure(0, 0);
        grid.layout(0, 0, 500, 500);
        grid.getChildAt(0).performClick();
    }

    private static void writePng(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void assetFoldersBecomeIconsAndPagesAndATapReachesTheHost() {
        StickerFragment fragment = start(false);
        // stickers/animals, stickers/hearts, stickerDefault/basic
        assertEquals(3, fragment.pagerAdapter.getCount());
        assertEquals(3, fragment.stickerAdapter.getItemCount());

        RecyclerView icons = fragment.recyclerView;
        icons.measure(0, 0);
        icons.layout(0, 0, 500, 100);
        icons.getChildAt(2).performClick();
        idle();
        assertEquals(2, fragment.viewPager.getCurrentItem());

        tapFirstSticker(fragment);
        assertEquals("stickerDefault/basic/1.png", host.selected.assetPath);
    }

    @Test
    public void loadDefaultLeavesOutTheStickersFolder() {
        StickerFragment fragment = start(true);
        assertEquals(1, fragment.pagerAdapter.getCount());
    }

    @Test
    public void downloadedFolderIsSelectedByPositionAndByName() throws IOException {
        StickerFragment fragment = start(false);
        File dir = AppUtils.getStorageDir(host, "/s/", "");
        File pack = new File(dir, "summer");
        pack.mkdirs();
        writePng(new File(pack, "a.png"));
        writePng(new File(pack, "b.png"));
        // A downloaded folder with no image is deleted with its .dat file.
        File broken = new File(dir, "broken");
        broken.mkdirs();
        new File(broken, "x.txt").createNewFile();
        new File(broken, "y.txt").createNewFile();
        File brokenDat = new File(dir, "broken.dat");
        brokenDat.createNewFile();

        // What the host does on the shop's result.
        int position = fragment.loadStickers("summer");
        fragment.releaseAdapters();
        fragment.selectPosition(position);
        idle();
        assertEquals(4, fragment.pagerAdapter.getCount());
        assertEquals(position, fragment.viewPager.getCurrentItem());
        assertFalse(broken.exists());
        assertFalse(brokenDat.exists());

        fragment.selectPosition(3);
        fragment.selectStickerByName("summer");
        idle();
        assertEquals(position, fragment.viewPager.getCurrentItem());
        tapFirstSticker(fragment);
        assertEquals(new File(pack, "a.png").getAbsolutePath(), host.selected.filePath);
        assertTrue(host.selected.assetPath == null);
    }
}
