/*
 * Tests the sticker panel in the frame and collage editors on a fixed 360x720dp mdpi screen, with
 * AssetDirShadow in place. The editors are opened through the helpers of their own tests, and
 * views are tapped and settled through the shared Touch helpers. The checks cover the pager's
 * pages from asset folders, the tab strip that switches them, a tap that adds a sticker to the
 * photo, and the result of a shop download that installs, cleans up and selects packs.
 */
package app.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.Touch.click;
import static app.Touch.settle;
import static app.Touch.tap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.CollageArtActivity;
import com.garreza.photo.activity.CollageArtActivityTest;
import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.activity.FrameEditorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.AssetDirShadow;
import app.ui.editor.util.AppUtils;
import beautyroom.beauty.body.photoeditor.R;

/** The sticker panel, in the two editors that host it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi", shadows = AssetDirShadow.class)
public class StickerFragmentTest {
    /**
     * Used to read assets for comparison and to find the storage folder that packs are written to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The frame editor as MainActivity.openFrameEditor opens it, with the sticker page open. */
    private static FrameEditorActivity startFrameEditor() throws Exception {
        // Opens the editor on a 300x300 picture, then clicks its sticker button.
        FrameEditorActivity activity = FrameEditorActivityTest.open(FrameEditorActivityTest.intent(300, 300, 0));
        click(activity, R.id.button_pip_sticker);
        return activity;
    }

    /** Taps the first sticker of the panel's current page. */
    private static void tapFirstSticker(StickerFragment panel) {
        FileListFragment page = (FileListFragment) panel.pagerAdapter.getItem(panel.viewPager.getCurrentItem());
        // getChildAt(0) is the first laid-out row, so the page's list must already be on screen.
        tap(((RecyclerView) page.requireView().findViewById(R.id.rcv_data)).getChildAt(0));
    }

    @Test
    public void frameEditorPanelShowsEachAssetFolderAndATapPutsItsStickerOnThePhoto() throws Exception {
        FrameEditorActivity activity = startFrameEditor();
        StickerFragment panel = activity.pipTool;
        // stickers/animals, stickers/hearts, stickerDefault/basic
        assertEquals(3, panel.pagerAdapter.getCount());
        assertEquals(3, panel.stickerAdapter.getItemCount());
        tap(panel.recyclerView.getChildAt(2));
        // Tapping the third tab in the strip must move the pager to page 2.
        assertEquals(2, panel.viewPager.getCurrentItem());

        tapFirstSticker(panel);
        assertEquals(1, activity.stickerContainer.getChildCount());
        // One sticker view is added, and its bitmap must equal the first image of
        // stickerDefault/basic.
        assertTrue(BitmapFactory.decodeStream(context.getAssets().open("stickerDefault/basic/1.png")).sameAs(activity.currentSticker.sourceBitmap));
    }

    @Test
    public void collagePanelLeavesOutTheStickersFolder() throws Exception {
        CollageArtActivity activity = CollageArtActivityTest.start(CollageArtActivityTest.pathIntent());
        click(activity, R.id.button_mirror_sticker);
        // The frame editor shows three pages for the same assets, but only one is expected here.
        assertEquals(1, activity.shopFragment.pagerAdapter.getCount());
    }

    @Test
    public void shopResultDropsAPackWithNoImageAndSelectsAnInstalledPackByName() throws Exception {
        FrameEditorActivity activity = startFrameEditor();
        StickerFragment panel = activity.pipTool;
        // What the shop's download leaves in the app's files.
        File dir = AppUtils.getStorageDir(context, "/s/", "");
        File pack = new File(dir, "summer");
        // A valid pack with two images, next to a folder holding only text files and a stray .dat
        // file.
        FrameEditorActivityTest.png(new File(pack, "a.png"), Color.RED);
        FrameEditorActivityTest.png(new File(pack, "b.png"), Color.RED);
        File broken = new File(dir, "broken");
        broken.mkdirs();
        new File(broken, "x.txt").createNewFile();
        new File(broken, "y.txt").createNewFile();
        File brokenDat = new File(dir, "broken.dat");
        brokenDat.createNewFile();
        // The result names the pack and marks the download as complete.
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "summer").putExtra("is_download_completed", true));
        // Settling lets the work posted by the result handling run.
        settle(activity.getWindow().getDecorView());
        assertFalse(broken.exists());
        // The folder with no images and the stray file must both be deleted.
        assertFalse(brokenDat.exists());
        int summer = panel.viewPager.getCurrentItem();
        // The pager must have moved to the page titled "summer".
        assertEquals("summer", panel.pagerAdapter.getPageTitle(summer));

        tap(panel.recyclerView.getChildAt(3));
        assertEquals(3, panel.viewPager.getCurrentItem());
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "summer"));
        settle(activity.getWindow().getDecorView());
        // After moving to page 3 by hand, a second result without the download flag must still
        // jump back to the summer page.
        assertEquals(summer, panel.viewPager.getCurrentItem());
        tapFirstSticker(panel);
        // The sticker must come from a file inside the installed pack folder.
        assertTrue(activity.currentSticker.filePath.startsWith(pack.getAbsolutePath()));
    }
}
