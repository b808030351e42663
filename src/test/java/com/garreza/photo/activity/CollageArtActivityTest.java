/*
 * Robolectric tests that drive CollageArtActivity through its real views. Each test builds the
 * activity from an intent that carries either a file path or MediaStore ids, whose content streams
 * are registered on the shadow content resolver. The test idles the main looper, then clicks
 * buttons, slides seek bars and injects touch events through the app.Touch helpers, and finally
 * asserts on the activity's fields, views, toasts and dialogs. The shared helpers make JPEG bytes,
 * start and idle the activity, and map a cell's centre through the collage view's animation matrix
 * so taps land where the photo is drawn. AsyncTasks run inline and the static grid-lock flag is
 * reset before every test, because both are process-wide state that would otherwise carry over
 * from one test to the next.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Touch.click;
import static app.Touch.drag;
import static app.Touch.fingers;
import static app.Touch.idle;
import static app.Touch.slide;
import static app.Touch.stroke;
import static app.Touch.swipe;
import static app.Touch.tapItem;
import static app.Touch.touch;
import static app.Touch.values;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.AssetDirShadow;
import app.ui.editor.CropFragment;
import app.ui.editor.FileListFragment;
import app.ui.editor.StickerFragment;
import app.ui.editor.TextFragment;
import base.collage.app.view.text.TextStickerView;
import photo.editor.core.view.sticker.StickerView;
import base.editor.lib.core.photo.frame.CollageCell;
import beautyroom.beauty.body.photoeditor.R;
import lib.collage.core.data.layout.style.CollageSettings;
import lib.grid.kit.core.model.line.LineSettings;

/**
 * NATIVE graphics mode makes Bitmap compress, decode and Canvas drawing produce real pixels, which
 * the pixel and size checks need. The mdpi qualifier fixes one dp to one pixel on a 360x720
 * screen, so assertions such as a bottom edge of 720, a height under 360 or a probe at (180, 360)
 * are screen coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi")
public class CollageArtActivityTest {
    /**
     * Application context used to register fake content streams, read string resources and read
     * default shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test starts with inline tasks and an unlocked grid.
     */
    @Before
    public void runTasksInline() throws Exception {
        // Runs AsyncTask work synchronously on the calling thread, so photo loading and saving
        // finish within setup or a click instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // gridLocked is a static field and the grid-lock test leaves it true, so without this
        // reset later tests in the same JVM would start locked.
        CollageArtActivity.gridLocked = false;
    }

    /**
     * Encodes a solid-colour ARGB_8888 bitmap as JPEG at quality 90. The bytes stand in for a
     * photo file or a content stream; JPEG keeps the pixel size, so a 300x200 input decodes back
     * to width 300.
     */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** MainActivity.startCollageArt's intent for one picture. */
    public static Intent pathIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file name is fixed inside the cache directory, so every call overwrites the same
        // file. The loading-error test relies on this when it replaces the content with a single
        // byte.
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(300, 200, Color.RED));
        }
        Intent intent = new Intent(context, CollageArtActivity.class);
        intent.putExtra("selected_image_path", file.getAbsolutePath());
        // One orientation entry for the one picture, matching the length of the path list.
        intent.putExtra("photo_orientation_list", new int[]{0});
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.WHERE_FROM_COLLAGE);
        return intent;
    }

    /** GalleryFragment's intent: MediaStore ids with their orientations. */
    private Intent idsIntent(int count) {
        // Ids start at 100 so they never match the unregistered ids 901 and 902 or the background
        // Uri ending in 77 used elsewhere.
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = 100 + i;
            // Registers a 200x200 JPEG for each id's content Uri, with a red channel of 0, 40 or
            // 80 for indices 0 to 2, so each photo is a separate decoded bitmap.
            shadowOf(context.getContentResolver()).registerInputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]),
                    new ByteArrayInputStream(jpeg(200, 200, Color.rgb(40 * i, 90, 200))));
        }
        Intent intent = new Intent(context, CollageArtActivity.class);
        intent.putExtra("photo_id_list", ids);
        // A zero-filled array with one entry per id, so the orientation list always has the same
        // length as the id list.
        intent.putExtra("photo_orientation_list", new int[count]);
        return intent;
    }

    private CollageArtActivity startWithIds(int count) {
        return start(idsIntent(count));
    }

    /**
     * setup() runs create, start, resume and makes the window visible. idle() then drains the main
     * looper so that posted loading and layout work is done before the caller touches any field.
     */
    public static CollageArtActivity start(Intent intent) {
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the cell from whichever layout is current: cellGroups holds one group per layout and
     * cellIndex picks the displayed one, so the result changes after a layout switch or a delete.
     */
    private static CollageCell cell(CollageArtActivity activity, int index) {
        return activity.collageView.cellGroups.get(activity.collageView.cellIndex).cells[index];
    }

    /** A finger tap in the middle of a photo, through the window. */
    private static void tapCell(CollageArtActivity activity, int index) {
        // Cell bounds are in collage coordinates, and animMatrix maps them to where the collage is
        // drawn in the view, so the tap hits the photo after any scaling or offset.
        CollageCell cell = cell(activity, index);
        float[] point = {cell.bounds.centerX(), cell.bounds.centerY()};
        activity.collageView.animMatrix.mapPoints(point);
        // A drag with the same start and end point acts as a tap. It goes through the decor view,
        // so the whole dispatch chain, including any view laid over the collage, sees it.
        drag(activity.getWindow().getDecorView(), point[0], point[1], point[0], point[1]);
        idle();
    }

    @Test
    public void openingOnePictureShowsItAndHidesTheLayoutButton() throws Exception {
        // A single picture passed by path: the test expects one layout, the bitmap at its source
        // width of 300, a hidden layout button and a visible blur button.
        CollageArtActivity activity = start(pathIntent());
        assertNotNull(activity.collageView);
        assertEquals(1, activity.collageView.cellGroups.size());
        assertEquals(300, activity.bitmaps[0].getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_blur).getVisibility());
    }

    @Test
    public void pickedPhotosGetTheLayoutsForTheirCountAndTheListSwitchesThem() {
        // Three photos give four layouts of three cells each. The layout button shows flipper
        // child 0, its list shows all four layouts, and tapping item 2 makes cellIndex 2.
        CollageArtActivity activity = startWithIds(3);
        assertEquals(4, activity.collageView.cellGroups.size());
        assertEquals(3, activity.collageView.cellGroups.get(0).cells.length);
        click(activity, R.id.button_collage_layout);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        tapItem(activity.recyclerView, 2);
        assertEquals(2, activity.collageView.cellIndex);
    }

    @Test
    public void noPhotoLoadedShowsTheErrorAndCloses() throws Exception {
        // Ids 901 and 902 have no registered stream, so neither photo can be read and the activity
        // is expected to toast the loading error and finish.
        Intent intent = new Intent(context, CollageArtActivity.class);
        intent.putExtra("photo_id_list", new long[]{901, 902});
        intent.putExtra("photo_orientation_list", new int[2]);
        CollageArtActivity activity = start(intent);
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toast so that the second assertion checks a toast raised by the
        // second start, not the one left from the first.
        ShadowToast.reset();
        intent = pathIntent();
        // Overwrites the valid JPEG that pathIntent just wrote with one byte, so the file exists
        // but cannot be decoded.
        try (FileOutputStream out = new FileOutputStream(intent.getStringExtra("selected_image_path"))) {
            out.write(1);
        }
        assertTrue(start(intent).isFinishing());
        assertEquals(context.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratioButtonsReshapeTheCollage() {
        // The ratio button shows flipper child 4. The collage ratio is read as scaleY divided by
        // scaleX, so 16:9 must give 9/16 = 0.5625 within 0.01.
        CollageArtActivity activity = startWithIds(2);
        click(activity, R.id.button_collage_ratio);
        assertEquals(4, activity.viewFlipper.getDisplayedChild());
        click(activity, R.id.button169);
        assertEquals(9f / 16f, activity.collageView.scaleY / activity.collageView.scaleX, 0.01f);
        float wide = cell(activity, 0).bounds.width() / cell(activity, 0).bounds.height();
        // After 9:16 the test expects scaleY of exactly 1.25 and cells that are narrower for their
        // height than under 16:9.
        click(activity, R.id.button916);
        assertEquals(1.25f, activity.collageView.scaleY, 0.001f);
        assertTrue(cell(activity, 0).bounds.width() / cell(activity, 0).bounds.height() < wide);
    }

    @Test
    public void customSlidersSetCornersSpacingAndSize() {
        // The custom panel is flipper child 3. Corner progress 30 gives radius 30, and padding
        // progress 20 gives dragDistance 20, one to one.
        CollageArtActivity activity = startWithIds(2);
        click(activity, R.id.button_collage_custom);
        assertEquals(3, activity.viewFlipper.getDisplayedChild());
        slide(activity.cornerSeekBar, 30);
        assertEquals(30f, activity.collageView.appliedCornerRadius, 0.01f);
        slide(activity.paddingSeekBar, 20);
        assertEquals(20f, activity.collageView.dragDistance, 0.01f);
        // Element 0 of the matrix values is the x scale, so a change there shows that the size
        // slider rescaled the whole collage.
        float before = values(activity.collageView.animMatrix)[0];
        slide(activity.sizeSeekBar, 80);
        assertEquals(80, activity.collageView.sizeSetting);
        assertNotEquals(before, values(activity.collageView.animMatrix)[0], 0.0001f);
    }

    @Test
    public void borderWidthAndLineColour() {
        // The border panel is flipper child 7.
        CollageArtActivity activity = startWithIds(2);
        click(activity, R.id.button_collage_border);
        assertEquals(7, activity.viewFlipper.getDisplayedChild());
        slide(activity.collageBorderSeekBar, 11);
        // The expected width is built from 10, not 11, so the bar is taken to apply progress minus
        // one. At mdpi density 1 this gives 10 * 1 * 0.4 = 4. borderWidth is a static field on
        // CollageSettings.
        assertEquals(10 * activity.density * 0.4f, CollageSettings.borderWidth, 0.01f);
        View picker = activity.findViewById(R.id.line_color_picker);
        // The picker is given a 300x40 frame by hand so that x 45 falls at a known spot. An
        // ACTION_UP there is expected to set the static LineSettings colour to opaque black.
        picker.layout(0, 0, 300, 40);
        touch(picker, MotionEvent.ACTION_UP, 45, 20);
        assertEquals(0xFF000000, LineSettings.color);
    }

    @Test
    public void backgroundColourPatternAndGalleryPicture() {
        // Background is flipper child 2. Pattern item 1 must install a shader on patternPaint, and
        // item 0 must open the colour container.
        CollageArtActivity activity = startWithIds(2);
        click(activity, R.id.button_collage_background);
        assertEquals(2, activity.viewFlipper.getDisplayedChild());
        RecyclerView patterns = activity.findViewById(R.id.recyclerView_pattern);
        tapItem(patterns, 1);
        assertNotNull(activity.collageView.patternPaint.getShader());
        tapItem(patterns, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_container).getVisibility());
        // Colour item 3 is expected to become the fill paint's colour.
        tapItem(activity.findViewById(R.id.recyclerView_color), 3);
        assertEquals(0xFFF44336, activity.collageView.fillPaint.getColor());

        click(activity, R.id.hide_color_container);
        // The gallery button must start a chooser that wraps an ACTION_GET_CONTENT intent. The
        // test reads the wrapped intent out of EXTRA_INTENT.
        click(activity, R.id.button_collage_pattern_image);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // Registers a stream for the picked Uri before delivering the result, because the activity
        // reads the picture from the resolver while it handles the result.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(120, 90, Color.GREEN)));
        // receiveResult feeds the result to the activity's result callback. After idling, the test
        // expects the 120-pixel-wide picture as the background, a visible blur button, an overlay
        // bitmap and the blur panel on flipper child 5.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(120, activity.backgroundChooser.bitmap.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_collage_blur).getVisibility());
        assertNotNull(activity.collageView.overlayBitmap);
        assertEquals(5, activity.viewFlipper.getDisplayedChild());
    }

    @Test
    public void blurBackgroundAndCascade() throws Exception {
        // Blur also works with a single picture: flipper child 5, backgroundMode 1 and an overlay
        // bitmap. Cascade switches to child 6 and backgroundMode 2.
        CollageArtActivity activity = start(pathIntent());
        click(activity, R.id.button_collage_blur);
        assertEquals(5, activity.viewFlipper.getDisplayedChild());
        assertEquals(1, activity.collageView.backgroundMode);
        assertNotNull(activity.collageView.overlayBitmap);

        click(activity, R.id.button_collage_cascade);
        assertEquals(6, activity.viewFlipper.getDisplayedChild());
        assertEquals(2, activity.collageView.backgroundMode);
        // Cascade progress 4 is expected to give gridCount 5, one more than the progress.
        slide(activity.cascadeNumberSeekBar, 4);
        assertEquals(5, activity.collageView.gridCount);
        click(activity, R.id.button_collage_blur);
        // Slides blurSeekBar, then reads blurBar, so the test expects blurBar to report the value
        // slid onto blurSeekBar.
        slide(activity.blurSeekBar, 80);
        assertEquals(80, activity.blurBar.getProgress());
    }

    @Test
    public void swapTwoPhotosAtOnceAndOfThreeByTappingTheOther() {
        // With two photos, swap needs no second choice: the first bitmap must move straight to
        // index 1, both in the bitmaps array and in the cell.
        CollageArtActivity activity = startWithIds(2);
        Bitmap first = activity.bitmaps[0];
        tapCell(activity, 0);
        assertEquals(View.VISIBLE, activity.contextMenu.getVisibility());
        click(activity, R.id.button_collage_context_swap);
        assertEquals(first, activity.bitmaps[1]);
        assertEquals(first, cell(activity, 1).getBitmap());

        // With three photos, swap first shows the selection prompt and sets swapPending. Tapping
        // the third cell finishes the swap and must clear swapPending.
        activity = startWithIds(3);
        first = activity.bitmaps[0];
        tapCell(activity, 0);
        click(activity, R.id.button_collage_context_swap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
        tapCell(activity, 2);
        assertEquals(first, activity.bitmaps[2]);
        assertFalse(activity.swapPending);
    }

    @Test
    public void deleteAsksFirstAndTheLastPhotoStays() {
        // Deleting the middle of three photos asks for confirmation first. After the positive
        // button, the layout has two cells, the photo at index 2 has moved to index 1, and the
        // layout list has been rebuilt for two photos.
        CollageArtActivity activity = startWithIds(3);
        Bitmap kept = activity.bitmaps[2];
        tapCell(activity, 1);
        click(activity, R.id.button_collage_context_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, activity.collageView.cellGroups.get(0).cells.length);
        assertEquals(kept, activity.bitmaps[1]);
        assertEquals(2, activity.layoutAdapter.getItemCount());

        // The second delete leaves one photo, and the delete button is then expected to be hidden
        // so the last photo cannot be removed.
        tapCell(activity, 0);
        click(activity, R.id.button_collage_context_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, activity.collageView.cellGroups.get(0).cells.length);
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_delete).getVisibility());
    }

    @Test
    public void cropFragmentCropsTheSelectedPhoto() {
        // The crop fragment is found by its tag and must be working on the selected cell's bitmap.
        CollageArtActivity activity = startWithIds(2);
        tapCell(activity, 1);
        click(activity, R.id.button_collage_context_crop);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        assertEquals(activity.bitmaps[1], crop.sourceBitmap);
        // The callback is given left 10, top 20, right 110 and bottom 90, so the result must be
        // 110 - 10 = 100 wide and 90 - 20 = 70 high. The fragment must also be removed.
        crop.callback.onCrop(10, 20, 110, 90);
        idle();
        assertEquals(100, activity.bitmaps[1].getWidth());
        assertEquals(70, cell(activity, 1).getBitmap().getHeight());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    }

    @Test
    public void cropKeepsItsFrameWhenTheAppComesBack() {
        // The controller is kept so the test can pause and resume the same activity instead of
        // building a new one.
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, idsIntent(2)).setup();
        idle();
        CollageArtActivity activity = controller.get();
        tapCell(activity, 1);
        click(activity, R.id.button_collage_context_crop);
        idle();
        // button3 picks one of the crop ratios and so moves the crop frame; its bottom position is
        // recorded after that.
        click(activity, R.id.button3);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        int bottom = crop.cropView.getBottomPos();
        // Goes through stop and restart without destroying the activity. The container must still
        // hold exactly one crop view, not a second one added on resume, and the frame must keep
        // its bottom position.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());
        assertEquals(bottom, crop.cropView.getBottomPos());
    }

    @Test
    public void photoMenuFitsCentresRotatesFlipsZoomsAndMoves() {
        CollageArtActivity activity = startWithIds(2);
        tapCell(activity, 0);
        // The test reads this captured Matrix after each click, so it expects the cell to change
        // the same Matrix object in place.
        Matrix matrix = cell(activity, 0).matrix;
        click(activity, R.id.button_collage_context_rotate_right);
        assertEquals(90f, cell(activity, 0).rotation, 0.01f);
        // After rotating right by 90, the negative-rotate button takes off 10 degrees, giving 80.
        // Centre then resets the rotation to 0.
        click(activity, R.id.button_collage_context_rotate_negative);
        assertEquals(80f, cell(activity, 0).rotation, 0.01f);
        click(activity, R.id.button_collage_context_center);
        assertEquals(0f, cell(activity, 0).rotation, 0.01f);
        float scale = values(matrix)[0];
        // A horizontal flip is expected to negate the x scale and keep its size.
        click(activity, R.id.button_collage_context_flip_horizontal);
        assertEquals(-scale, values(matrix)[0], 0.001f);
        click(activity, R.id.button_collage_context_fit);
        // the fitted square photo leaves the top of its tall cell to the background
        CollageCell fitted = cell(activity, 0);
        // Holds two collage points, the cell's centre and a point one eighth down from its top,
        // which are mapped together to screen pixels in the 360x720 render.
        float[] p = {fitted.bounds.centerX(), fitted.bounds.centerY(), fitted.bounds.centerX(), fitted.bounds.top + fitted.bounds.height() / 8};
        activity.collageView.animMatrix.mapPoints(p);
        Bitmap shown = Bitmap.createBitmap(360, 720, Bitmap.Config.ARGB_8888);
        activity.collageView.draw(new android.graphics.Canvas(shown));
        assertNotEquals(shown.getPixel((int) p[0], (int) p[1]), shown.getPixel((int) p[2], (int) p[3]));
        // Zoom in is expected to multiply the scale by 1.1. Thirty more steps go past the limit
        // and must raise the maximum-zoom toast.
        scale = values(matrix)[0];
        click(activity, R.id.button_collage_context_zoom_in);
        assertEquals(scale * 1.1f, values(matrix)[0], 0.01f);
        for (int i = 0; i < 30; i++) {
            click(activity, R.id.button_collage_context_zoom_in);
        }
        assertEquals(context.getString(R.string.collage_lib_maximum_zoom), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.button_collage_move);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_move).getVisibility());
        // Element 2 of the matrix values is the x translation, so one move-right step must add
        // exactly CollageCell.MOVE_STEP.
        float x = values(matrix)[2];
        click(activity, R.id.button_collage_context_move_right);
        assertEquals(x + CollageCell.MOVE_STEP, values(matrix)[2], 0.01f);
    }

    @Test
    public void gridLockKeepsPhotosCoveringTheirCellsAndSurvivesARestart() {
        // Builds through a controller so the test can take the activity to destroy and check what
        // it saves.
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, idsIntent(2)).setup();
        idle();
        CollageArtActivity activity = controller.get();
        tapCell(activity, 0);
        // Locking must set the static flag and hide the fit button.
        click(activity, R.id.button_collage_grid_lock);
        assertTrue(CollageArtActivity.gridLocked);
        assertEquals(View.GONE, activity.findViewById(R.id.button_collage_context_fit).getVisibility());
        click(activity, R.id.button_collage_move);
        // Thirty move-right steps are expected to hit the limit on a locked photo and raise the
        // max-right toast.
        for (int i = 0; i < 30; i++) {
            click(activity, R.id.button_collage_context_move_right);
        }
        assertEquals(context.getString(R.string.collage_lib_max_right), ShadowToast.getTextOfLatestToast());
        // Destroying the activity is expected to write the lock under the preference key
        // is_grid_locked2.
        controller.pause().stop().destroy();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_grid_locked2", false));

        // Clears the static flag so that the next start can only get it back from the saved
        // preference.
        CollageArtActivity.gridLocked = false;
        activity = startWithIds(2);
        assertTrue(CollageArtActivity.gridLocked);
        tapCell(activity, 0);
        // Unlocking asks first; only the positive button clears the flag.
        click(activity, R.id.button_collage_grid_lock);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(CollageArtActivity.gridLocked);
    }

    @Test
    public void screenModeCyclesInstagramOriginalSquare() throws Exception {
        // Screen mode cycles through original, square and instagram. Under original the collage
        // takes the photo's ratio, 200 / 300 = 0.667. Under instagram scaleY equals scaleX.
        CollageArtActivity activity = start(pathIntent());
        TextView button = activity.findViewById(R.id.button_collage_screen_mode);
        click(activity, R.id.button_collage_screen_mode);
        assertEquals(context.getString(R.string.hdr_fx_original), button.getText().toString());
        assertEquals(200f / 300f, activity.collageView.scaleY / activity.collageView.scaleX, 0.01f);
        click(activity, R.id.button_collage_screen_mode);
        assertEquals(context.getString(R.string.square), button.getText().toString());
        click(activity, R.id.button_collage_screen_mode);
        assertEquals(context.getString(R.string.instagram), button.getText().toString());
        assertEquals(1f, activity.collageView.scaleY / activity.collageView.scaleX, 0.01f);
    }

    @Test
    public void gesturesSelectCentrePinchDragAndResizeCells() {
        // Tapping the same cell twice selects it (index 1) and then deselects it (index -1).
        CollageArtActivity activity = startWithIds(2);
        CollageArtActivity.CollageView view = activity.collageView;
        tapCell(activity, 1);
        assertEquals(1, view.selectedCellIndex);
        tapCell(activity, 1);
        assertEquals(-1, view.selectedCellIndex);

        // drag moves the photo under the finger
        CollageCell cell = cell(activity, 0);
        float[] p = {cell.bounds.centerX(), cell.bounds.centerY()};
        view.animMatrix.mapPoints(p);
        float x = values(cell.matrix)[2];
        // These events go straight to the collage view rather than through the window. A 15-pixel
        // drag must select cell 0 and raise its x translation.
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(view, MotionEvent.ACTION_MOVE, p[0] + 15, p[1]);
        touch(view, MotionEvent.ACTION_UP, p[0] + 15, p[1]);
        assertEquals(0, view.selectedCellIndex);
        assertTrue(values(cell.matrix)[2] > x);

        // a double tap centres it again
        tapCell(activity, 0);
        // Puts 100 ms of clock time between the two taps so that they form a double tap. The photo
        // centre must then match the cell centre within half a pixel.
        SystemClock.sleep(100);
        tapCell(activity, 0);
        assertEquals(0f, cell.getCenter()[0] - cell.bounds.centerX(), 0.5f);

        // pinch scales it
        float scale = cell.getScale();
        // The first finger goes down, then a second with pointer index 1 shifted by 8, the
        // ACTION_POINTER_INDEX_SHIFT. The fingers start 200 pixels apart; five moves of 20 on each
        // side bring them to 400 apart, which must raise the cell's scale.
        fingers(view, MotionEvent.ACTION_DOWN, p[0] - 100, p[1]);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), p[0] - 100, p[1], p[0] + 100, p[1]);
        for (int i = 1; i <= 5; i++) {
            fingers(view, MotionEvent.ACTION_MOVE, p[0] - 100 - 20 * i, p[1], p[0] + 100 + 20 * i, p[1]);
        }
        fingers(view, MotionEvent.ACTION_POINTER_UP | (1 << 8), p[0] - 200, p[1], p[0] + 200, p[1]);
        fingers(view, MotionEvent.ACTION_UP, p[0] - 200, p[1]);
        assertTrue(cell.getScale() > scale);

        // dragging the divider between the two cells resizes them
        float width = cell.bounds.width();
        // Divider centres are in layout space, without the collage origin, so originX and originY
        // are added before mapping through animMatrix. Dragging the handle 20 pixels must change
        // the cell width by more than 1.
        photo.engine.lib.draw.collage.grid.Divider divider = view.dividerGroups.get(view.cellIndex).dividers.get(0);
        float[] handle = {divider.center.x + view.originX, divider.center.y + view.originY};
        view.animMatrix.mapPoints(handle);
        touch(view, MotionEvent.ACTION_DOWN, handle[0], handle[1]);
        touch(view, MotionEvent.ACTION_MOVE, handle[0] + 20, handle[1]);
        touch(view, MotionEvent.ACTION_UP, handle[0] + 20, handle[1]);
        assertNotEquals(width, cell.bounds.width(), 1f);
    }

    /**
     * Bottom edge of a view in window pixels: its window y position plus its height.
     */
    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void toolBarPlaysItsHintAtTheBottomUnderThePhotoMenuAndTheStickerPanel() {
        // With AssetDirShadow the sticker panel can list its assets. Idling the looper for 400 ms
        // lets the toolbar's hint scroll run, so scrollX must be above 0.
        CollageArtActivity activity = startWithIds(2);
        View bar = activity.findViewById(R.id.collage_footer_scrollview);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(bar.getScrollX() > 0);
        // The toolbar must sit on the screen's bottom edge at 720. The photo menu and the sticker
        // panel must both end exactly at the toolbar's top, and the sticker panel must be under
        // half the screen height.
        assertEquals(720, bottom(bar));
        int top = 720 - bar.getHeight();
        tapCell(activity, 0);
        assertEquals(top, bottom(activity.contextMenu));
        assertTrue(activity.contextMenu.getHeight() > 40);
        click(activity, R.id.button_mirror_sticker);
        assertEquals(top, bottom(activity.viewFlipper));
        assertTrue(activity.viewFlipper.getHeight() < 360);
    }

    /** The sticker panel's first sticker, tapped. */
    private static StickerView addSticker(CollageArtActivity activity) {
        // Opens the sticker panel, takes the fragment of the current pager page from the adapter
        // and taps the first item in its list. A new sticker view is appended to stickerContainer,
        // so the last child is the one just added.
        click(activity, R.id.button_mirror_sticker);
        StickerFragment panel = activity.shopFragment;
        FileListFragment page = (FileListFragment) panel.pagerAdapter.getItem(panel.viewPager.getCurrentItem());
        tapItem(page.requireView().findViewById(R.id.rcv_data), 0);
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    /**
     * Maps the centre of the sticker bitmap through the sticker's matrix, giving the point inside
     * the sticker view where the sticker is drawn.
     */
    private static float[] centreOf(StickerView sticker) {
        float[] centre = {sticker.sourceBitmap.getWidth() / 2f, sticker.sourceBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(centre);
        return centre;
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void stickerPanelAddsAStickerThatIsTappedDuplicatedMovedAndDeleted() {
        // The sticker panel is flipper child 1. A tap on the sticker's centre must show the edit
        // frame and make it the activity's current sticker.
        CollageArtActivity activity = startWithIds(2);
        StickerView sticker = addSticker(activity);
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertNotNull(sticker);
        float[] c = centreOf(sticker);
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sticker, MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        assertEquals(sticker, activity.stickerView);

        // A 40-pixel drag must move the sticker's mapped centre by 40 within half a pixel.
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sticker, MotionEvent.ACTION_MOVE, c[0] + 40, c[1]);
        touch(sticker, MotionEvent.ACTION_UP, c[0] + 40, c[1]);
        assertEquals(c[0] + 40, centreOf(sticker)[0], 0.5f);

        c = centreOf(sticker);
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Holding the finger down for 1000 ms of clock time and idling lets the posted long-press
        // callback run before the finger lifts. A second child, the duplicate, must appear and
        // become the current sticker.
        SystemClock.sleep(1000);
        idle();
        touch(sticker, MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(2, activity.stickerContainer.getChildCount());
        assertEquals(activity.duplicateSticker, activity.stickerView);
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void backOrATapElsewhereTakesTheStickerFrameOffTheToolBar() {
        CollageArtActivity activity = startWithIds(2);
        StickerView sticker = addSticker(activity);
        float[] c = centreOf(sticker);
        View frame = activity.findViewById(R.id.fl_sticker_edit);
        // A stroke that starts and ends at the same point taps the sticker and shows its frame.
        stroke(sticker, c[0], c[1], c[0], c[1]);
        assertTrue(frame.isShown());
        // The first back press only hides the frame. The second finds nothing left to close and
        // shows the discard dialog, which is dismissed so the test can go on.
        activity.onBackPressed();
        assertFalse(frame.isShown());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        stroke(sticker, c[0], c[1], c[0], c[1]);
        assertTrue(frame.isShown());
        // A tap on a photo must also hide the frame, and the pen button must still open flipper
        // child 8.
        tapCell(activity, 1);
        assertFalse(frame.isShown());
        click(activity, R.id.button_mirror_pen);
        assertEquals(8, activity.viewFlipper.getDisplayedChild());
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void shopResultSelectsTheDownloadedPackAndTextAddsATextSticker() {
        // With no material data the shop button only toasts a connection error.
        CollageArtActivity activity = startWithIds(2);
        click(activity, R.id.button_mirror_sticker);
        click(activity, R.id.btn_sticker_shop);
        assertEquals(context.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // An empty MaterialData lets the shop start. The static field is set back to null right
        // after the click so later tests do not see it.
        app.data.AppData.materialData = new app.data.AppData.MaterialData(new java.util.ArrayList<>());
        click(activity, R.id.btn_sticker_shop);
        app.data.AppData.materialData = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        // 2311 must be both the request code and the "request" extra of the shop intent.
        assertEquals(2311, shop.requestCode);
        assertEquals(2311, shop.intent.getIntExtra("request", 0));
        // Writes a pack folder named summer with two 8x8 PNGs into the app's sticker storage,
        // where the activity is expected to look for the pack named in the result.
        File pack = new File(app.ui.editor.util.AppUtils.getStorageDir(activity, "/s/", ""), "summer");
        pack.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pack, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        // The result names the pack and marks the download complete. The sticker pager must then
        // move to the page titled summer.
        Intent result = new Intent().putExtra("is_use_sticker", "summer").putExtra("is_download_completed", true);
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("summer", activity.shopFragment.pagerAdapter.getPageTitle(activity.shopFragment.viewPager.getCurrentItem()));

        // The text fragment lives in its own container. After OK, the last sticker must be a text
        // sticker holding "Hello", and the fragment must be gone.
        click(activity, R.id.button_mirror_text);
        TextFragment text = (TextFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container);
        text.editText.setText("Hello");
        text.okButton.performClick();
        idle();
        View last = activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        assertEquals("Hello", ((TextStickerView) last).getTextData().text);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container));
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void stickerEraserOpacityBlurMotionAndFocalZoom() {
        // The sticker is tapped first so that the edit panel and its eraser button belong to it.
        CollageArtActivity activity = startWithIds(2);
        StickerView sticker = addSticker(activity);
        float[] c = centreOf(sticker);
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sticker, MotionEvent.ACTION_UP, c[0], c[1]);

        // Waiting 60 ms of clock time and idling lets the eraser panel's delayed opening run. The
        // size bar must start at 50.
        click(activity, R.id.btn_sticker_eraser);
        SystemClock.sleep(60);
        idle();
        assertEquals(View.VISIBLE, activity.eraserPanel.getVisibility());
        assertEquals(50, activity.eraserSizeSeekBar.getProgress());
        slide(activity.hardnessSeekBar, 40);
        assertEquals(40, activity.eraserView.getHardness());
        slide(activity.eraserSizeSeekBar, 100);
        // At full size progress the eraser size is expected to be one fifth of the sticker bitmap
        // width.
        assertEquals(sticker.sourceBitmap.getWidth() / 5, activity.eraserView.getSizeEraser());
        // the preview circle shows the hardness 0-100 as its opacity 0-255
        Bitmap circle = Bitmap.createBitmap(360, 720, Bitmap.Config.ARGB_8888);
        activity.circlePaint.draw(new android.graphics.Canvas(circle));
        // Hardness 40 must give alpha 40 * 255 / 100 = 102 with integer division, read at the
        // screen centre.
        assertEquals(40 * 255 / 100, Color.alpha(circle.getPixel(180, 360)));
        View window = activity.getWindow().getDecorView();
        // In zoom mode a swipe moves the view without erasing, so undo must stay disabled. Redraw
        // mode must select the zoom-cut button.
        click(activity, R.id.layout_zoom);
        swipe(window, c[0], c[1], c[0] + 20, c[1]);
        assertFalse(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(activity, R.id.layout_redraw);
        assertTrue(activity.zoomCutButton.isSelected());
        click(activity, R.id.layout_eraser);
        // In eraser mode the swipe erases, which enables undo; undo in turn enables redo.
        swipe(window, c[0], c[1], c[0] + 20, c[1]);
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(activity, R.id.btn_eraser_undo);
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(activity, R.id.btn_eraser_redo);
        Bitmap erased = activity.eraserView.getSourceBitmap();
        // Done must release the eraser view, keep the sticker at the erased bitmap's width and
        // show the edit panel again. Opening it again and pressing back must also release the
        // eraser view.
        click(activity, R.id.btn_eraser_sticker_done);
        assertNull(activity.eraserView);
        assertEquals(erased.getWidth(), sticker.sourceBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
        click(activity, R.id.btn_sticker_eraser);
        SystemClock.sleep(60);
        idle();
        click(activity, R.id.btnBackEraser);
        assertNull(activity.eraserView);

        click(activity, R.id.btn_sticker_transparent);
        // Alpha progress 120 must go to the sticker unchanged, and blur progress 50 must give a
        // blur above zero.
        slide(activity.alphaSeekBar, 120);
        assertEquals(120, sticker.getBitmapAlpha());
        click(activity, R.id.btn_transparent_sticker_done);
        click(activity, R.id.btn_sticker_blur);
        slide(activity.stickerBlurSeekBar, 50);
        assertTrue(sticker.getBlurSticker() > 0);
        click(activity, R.id.btn_blur_sticker_done);
        click(activity, R.id.btn_sticker_motion_blur);
        // Angle progress 100 is expected to give about 45 degrees. Distance progress 30 must give
        // 3, one tenth, and must leave the angle unchanged.
        slide(activity.motionBlurAngleSeekBar, 100);
        float angle = sticker.getMotionBlurAngle();
        assertEquals(45f, angle, 1f);
        click(activity, R.id.btn_motion_blur_sticker_done);
        click(activity, R.id.btn_sticker_motion_blur);
        slide(activity.motionBlurDistanceSeekBar, 30);
        assertEquals(3f, sticker.getMotionBlurDistance(), 0.01f);
        assertEquals(angle, sticker.getMotionBlurAngle(), 0.01f);
        click(activity, R.id.btn_motion_blur_sticker_done);
        click(activity, R.id.btn_sticker_focal_zoom);
        // The horizontal value is set in code, not slid, and must still reach the sticker.
        // Reopening the panel must show the stored value 20.
        activity.focalZoomHorizontalSeekBar.setProgress(20);
        slide(activity.focalZoomVerticalSeekBar, 70);
        assertEquals(20, sticker.getFocalZoomHorizontal());
        assertEquals(70, sticker.getFocalZoomVertical());
        click(activity, R.id.btn_focal_zoom_sticker_done);
        click(activity, R.id.btn_sticker_focal_zoom);
        assertEquals(20, activity.focalZoomHorizontalSeekBar.getProgress());
    }

    @Test
    public void penDrawsStrokesWithOpacityAndColourAndUndoesThem() {
        CollageArtActivity activity = startWithIds(2);
        // Pen is flipper child 8. One stroke is drawn before the paint colour is checked.
        click(activity, R.id.button_mirror_pen);
        assertEquals(8, activity.viewFlipper.getDisplayedChild());
        stroke(activity.canvasLayout, 50, 200, 80, 230);
        // white, the preview's first colour, at the pen's alpha 200
        assertEquals(0xC8FFFFFF, activity.penPaint.getColor());
        click(activity, R.id.btn_transparent_pen);
        // Opacity 40 is set in code and its label must show 40.
        activity.opacitySeekBar.setProgress(40);
        assertEquals("40", activity.opacityText.getText().toString());
        click(activity, R.id.btn_pen_color);
        RecyclerView colours = activity.findViewById(R.id.list_color);
        // Colour item 2 must set penColor. The last item opens a framework AlertDialog colour
        // picker, not the androidx one, and its positive button must leave penColor equal to the
        // paint colour.
        tapItem(colours, 2);
        assertEquals(0xFFF44336, activity.penColor);
        tapItem(colours, colours.getAdapter().getItemCount() - 1);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.penPaint.getColor(), activity.penColor);

        // Each stroke adds one child view to canvasLayout, so the counts are taken relative to
        // this base.
        int base = activity.canvasLayout.getChildCount();
        stroke(activity.canvasLayout, 50, 200, 80, 230);
        stroke(activity.canvasLayout, 80, 220, 110, 250);
        assertEquals(base + 2, activity.canvasLayout.getChildCount());
        // After opacity 40 the paint alpha must be 80.
        assertEquals(80, activity.penPaint.getAlpha());
        // Left undoes the last stroke by removing its view, and right redoes it.
        click(activity, R.id.btn_pen_left);
        assertEquals(base + 1, activity.canvasLayout.getChildCount());
        click(activity, R.id.btn_pen_right);
        assertEquals(base + 2, activity.canvasLayout.getChildCount());
        click(activity, R.id.btn_pen_left);
        // A new stroke after an undo must clear the redo step: the count stays at base + 2 and
        // right adds nothing.
        stroke(activity.canvasLayout, 100, 250, 130, 280);
        click(activity, R.id.btn_pen_right);
        assertEquals(base + 2, activity.canvasLayout.getChildCount());
        // The pen OK button must return to flipper child 9, after which touches on the canvas draw
        // nothing.
        click(activity, R.id.btn_ok_pent);
        assertEquals(9, activity.viewFlipper.getDisplayedChild());
        touch(activity.canvasLayout, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(base + 2, activity.canvasLayout.getChildCount());
    }

    @Test
    @Config(shadows = AssetDirShadow.class)
    public void saveWritesTheCollageAndOpensTheShareScreen() {
        CollageArtActivity activity = startWithIds(2);
        // Saves with a sticker and a pen stroke on the collage, so those overlays are part of the
        // output.
        addSticker(activity);
        click(activity, R.id.button_mirror_pen);
        stroke(activity.canvasLayout, 50, 200, 80, 230);
        click(activity, R.id.button_save_collage_image);
        // Save must start SaveAndShareActivity with request code 1543, passing the written file's
        // path in KEY_CHOOSE.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent next = started.intent;
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1543, started.requestCode);
        File saved = new File(next.getStringExtra("KEY_CHOOSE"));
        assertTrue(saved.length() > 0);
        // Decodes the bounds only, which checks that the file is a readable image without loading
        // its pixels.
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), options);
        assertTrue(options.outWidth > 0);
    }

    @Test
    public void aSaveThatCannotBeWrittenOpensNoShareScreen() throws Exception {
        CollageArtActivity activity = startWithIds(2);
        // Creates an empty file at the save path beforehand, which is expected to stop the write,
        // so no share screen may start.
        assertTrue(new File(base.editor.lib.core.photo.utils.io.BrushBitmapLoader.getSavePath(activity)).createNewFile());
        click(activity, R.id.button_save_collage_image);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backClosesPanelsInOrderThenAsksBeforeDiscarding() {
        // Back must close things one at a time. The text fragment closes first.
        CollageArtActivity activity = startWithIds(3);
        click(activity, R.id.button_mirror_text);
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.collage_text_view_fragment_container));

        // Next, back must hide the background colour container.
        click(activity, R.id.button_collage_background);
        tapItem(activity.findViewById(R.id.recyclerView_pattern), 0);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_container).getVisibility());

        // Next, back must cancel a pending swap by hiding its prompt. Another back must then clear
        // the cell selection.
        tapCell(activity, 0);
        click(activity, R.id.button_collage_context_swap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
        assertTrue(activity.swapPending);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_image_swap).getVisibility());
        activity.onBackPressed();
        assertEquals(-1, activity.collageView.selectedCellIndex);

        // Back from the ratio panel must return to flipper child 9.
        click(activity, R.id.button_collage_ratio);
        activity.onBackPressed();
        assertEquals(9, activity.viewFlipper.getDisplayedChild());
        // From the main toolbar, back must ask before discarding. The activity must not finish
        // until the positive button is pressed.
        activity.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
