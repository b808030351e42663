/*
 * Robolectric tests that run the frame editor end to end. The helper intent writes a photo whose
 * left half is red and right half is blue, then opens the editor with the extras the home screen
 * sends. Taps, slides and multi-finger gestures from the Touch helpers then drive its tool pages,
 * effect fragments, stickers and save flow. Assertions read the editor's own fields (source and
 * filtered bitmaps, matrices, the flipper page, fragments by tag) and the intents it starts. Shop
 * packs are written under the files folder in the layout the editor reads, and shop or cut results
 * are fed back through onActivityResult or receiveResult. start stores the editor in the activity
 * field that every helper uses, so it must run first in each test.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Touch.await;
import static app.Touch.drag;
import static app.Touch.fingers;
import static app.Touch.idle;
import static app.Touch.stroke;
import static app.Touch.tap;
import static app.Touch.tapItem;
import static app.Touch.touch;
import static app.Touch.values;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.AssetDirShadow;
import app.Touch;
import app.ui.editor.BlurFragment;
import app.ui.editor.FileListFragment;
import app.ui.editor.MotionFragment;
import app.ui.editor.StickerFragment;
import beautyroom.beauty.body.photoeditor.R;
import photo.editor.core.view.sticker.StickerView;

/**
 * Every test gets the asset shadow and the same 360x720 dp mdpi screen, so the layout positions in
 * the screen checks repeat from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssetDirShadow.class, qualifiers = "w360dp-h720dp-mdpi")
public class FrameEditorActivityTest {
    /**
     * Set by start and read by click, slide, fragment, addSticker and the other helpers.
     */
    FrameEditorActivity activity;

    /** The intent MainActivity.openFrameEditor sends: a photo red on its left half, blue on its right. */
    public static Intent intent(int width, int height, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // For the default 600x400 photo, columns 0 to 299 are red and columns 300 to 599 are blue.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("selectedSticker", "sticker");
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -1);
        return intent;
    }

    /** A 64x48 picture of one colour, written where a download or the cut screen leaves it. */
    public static void png(File file, int color) throws Exception {
        // Creates pack folders such as bg/sea or s/hearts on first use.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Intent shopIntent(String type, String pack) throws Exception {
        // Always the unturned 600x400 photo, with "shop" switched on and the pack type and name
        // the editor should open with.
        return intent(600, 400, 0).putExtra("shop", true).putExtra("typeItem", type).putExtra("package", pack);
    }

    public static FrameEditorActivity open(Intent intent) {
        // The home screen measures the screen before it opens the editor.
        app.ui.editor.util.ScreenUtils.setupScreen(Robolectric.buildActivity(Activity.class).get());
        // setup() creates and resumes the editor, and idle() then runs its posted startup work.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    FrameEditorActivity start(Intent intent) {
        return activity = open(intent);
    }

    FrameEditorActivity start() throws Exception {
        return start(intent(600, 400, 0));
    }

    void click(int id) {
        Touch.click(activity, id);
    }

    /** Slides the bar's thumb by touch to its far end. */
    void slide(int id) {
        SeekBar bar = activity.findViewById(id);
        // Moves the thumb to getMax(), so each bar reads its own top value: 25 for sticker blur,
        // 100 for the focal zoom bars.
        Touch.slide(bar, bar.getMax());
    }

    Fragment fragment(String tag) {
        // Returns null once the fragment has been removed, which the tests use to tell that a page
        // closed.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the sticker page, taps its first sticker, then taps the sticker on the picture to select it, as the user does. */
    StickerView addSticker() {
        click(R.id.button_pip_sticker);
        StickerFragment panel = activity.pipTool;
        // The page the sticker pager currently shows; the first child of its list is the first
        // sticker.
        FileListFragment page = (FileListFragment) panel.pagerAdapter.getItem(panel.viewPager.getCurrentItem());
        tap(((RecyclerView) page.requireView().findViewById(R.id.rcv_data)).getChildAt(0));
        StickerView sticker = activity.currentSticker;
        // The centre of the sticker's bitmap, mapped by its matrix into view coordinates; a stroke
        // that starts and ends there is a tap on the sticker.
        float[] center = {sticker.sourceBitmap.getWidth() / 2f, sticker.sourceBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(center);
        stroke(sticker, center[0], center[1], center[0], center[1]);
        return sticker;
    }

    @Test
    public void opensThePhotoUprightWithTheFirstFrame() throws Exception {
        // Turned by 90, the 600x400 photo becomes 400x600 and its red half moves to the top, so
        // (200, 100) is red.
        start(intent(600, 400, 90));
        assertEquals(400, activity.sourceBitmap.getWidth());
        assertEquals(600, activity.sourceBitmap.getHeight());
        assertEquals(Color.RED, activity.sourceBitmap.getPixel(200, 100));
        // Page 0 of the flipper is showing, and the frame list holds two items with a frame
        // already drawn.
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        assertEquals(2, activity.frameAdapter.getItemCount());
        assertNotNull(activity.frameBitmap);
        assertNotNull(fragment("ShopFragmentTab"));
    }

    @Test
    public void shopStickerLaunchOpensTheStickerPage() throws Exception {
        Intent intent = intent(600, 400, 0);
        intent.putExtra("shop", true);
        intent.putExtra("typeItem", "sticker");
        intent.putExtra("package", "hearts");
        start(intent);
        // Lets work delayed by up to 100 ms run before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A sticker launch shows page 3 and draws no frame.
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertNull(activity.frameBitmap);
    }

    @Test
    public void framePackListsItsFramesAndATapFramesThePhoto() throws Exception {
        start();
        RecyclerView list = activity.findViewById(R.id.rcv_frame_overlay_list);
        // The first tap on item 1 opens a pack, which lists two entries; the second tap on item 1
        // picks frame 1.
        tapItem(list, 1);
        assertEquals(2, activity.frameAdapter.getItemCount());
        // A copy keeps the old pixels, so sameAs can detect the change even if the editor redraws
        // into the same bitmap.
        Bitmap before = activity.frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
        tapItem(list, 1);
        assertFalse(before.sameAs(activity.frameBitmap));
        assertEquals(1, activity.frameIndex);
        click(R.id.back_frame1);
        assertFalse(activity.findViewById(R.id.back_frame1).isShown());
        // After back, item 0 opens a pack with a single frame.
        tapItem(list, 0);
        assertEquals(1, activity.frameAdapter.getItemCount());
    }

    @Test
    public void overlayBlendsOverThePhotoAndNoneTakesItOff() throws Exception {
        start();
        click(R.id.button_overlay);
        // The overlay tool lives on flipper page 8.
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.rcv_overlay_list);
        tapItem(list, 1);
        // The overlay runs as a task; the wait ends when the task is done and (100, 200), in the
        // red half, is no longer pure red.
        await(() -> !activity.overlayFragment.taskRunning && activity.filteredBitmap != null && activity.filteredBitmap.getPixel(100, 200) != Color.RED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_editor_overlay_transparent).getVisibility());
        SeekBar opacity = activity.findViewById(R.id.skb_overlay_transparent);
        opacity.setProgress(0);
        // setProgress does not fire the stop-tracking callback, so the test calls it to apply
        // opacity 0, which brings back pure red.
        shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
        await(() -> !activity.overlayFragment.taskRunning && activity.filteredBitmap.getPixel(100, 200) == Color.RED);
        // Item 0 removes the overlay and clears the filtered bitmap.
        tapItem(list, 0);
        assertNull(activity.filteredBitmap);
    }

    @Test
    public void straightenRotatesAndFlipsThePhoto() throws Exception {
        start();
        click(R.id.button_pip_layout);
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        // A horizontal flip swaps the halves, so (10, 200) turns blue.
        click(R.id.button_straighten_flip_horizontal);
        assertEquals(Color.BLUE, activity.sourceBitmap.getPixel(10, 200));
        // Turning right makes the picture 400x600 with the blue half on top; the vertical flip
        // then puts red on top at (200, 10).
        click(R.id.button_straighten_rotate_right);
        assertEquals(400, activity.sourceBitmap.getWidth());
        click(R.id.button_straighten_flip_vertical);
        assertEquals(Color.RED, activity.sourceBitmap.getPixel(200, 10));
    }

    @Test
    public void cropKeepsTheWholePhotoInFreeModeBackCancelsAndARatioCrops() throws Exception {
        start();
        click(R.id.button_pip_crop);
        // OK in free mode keeps the whole photo, so its area stays 600 x 400 = 240000.
        tap(fragment("crop_fragment").requireView().findViewById(R.id.button_ok));
        assertNull(fragment("crop_fragment"));
        assertEquals(600 * 400, activity.sourceBitmap.getWidth() * activity.sourceBitmap.getHeight());
        click(R.id.button_pip_crop);
        // Back closes the crop page without applying anything.
        activity.onBackPressed();
        idle();
        assertNull(fragment("crop_fragment"));
        click(R.id.button_pip_crop);
        Fragment crop = fragment("crop_fragment");
        // button2 picks a ratio, and OK then crops the photo to a different area.
        crop.requireView().findViewById(R.id.button2).performClick();
        crop.requireView().findViewById(R.id.button_ok).performClick();
        idle();
        assertNotEquals(600 * 400, activity.sourceBitmap.getWidth() * activity.sourceBitmap.getHeight());
        assertNull(fragment("crop_fragment"));
    }

    @Test
    public void blenderSetsPhotoAndFrameOpacityAndBlursTheBackground() throws Exception {
        start();
        ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.skb_pip_background)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.pip_blur_seek_bar)).setProgress(10);
        // The foreground and background bars set the alphas of the photo paint and the frame paint
        // directly, as 100 and 50.
        assertEquals(100, activity.canvasView.imagePaint.getAlpha());
        assertEquals(50, activity.canvasView.maskPaint.getAlpha());
        // Column 299 is the last red column beside the blue half, so a blur of 10 mixes blue into
        // it.
        assertNotEquals(Color.RED, activity.filteredBitmap.getPixel(299, 200));
    }

    @Test
    public void adjustAppliesTheChosenFilterOnBack() throws Exception {
        start();
        click(R.id.button_pip_adj);
        assertTrue(activity.adjustmentController.isVisible());
        RecyclerView filters = activity.adjustmentController.requireView().findViewById(R.id.beauty_RecyclerView);
        await(() -> filters.getAdapter() != null);
        // Tab 2 is chosen, then filter item 2; the wait lasts until the controller says the change
        // can be applied.
        tap(activity.adjustmentController.tabLayout.getTabAt(2).view);
        tapItem(filters, 2);
        await(() -> activity.adjustmentController.canApplyChanges());
        // Back applies the chosen filter and hides the controller.
        activity.onBackPressed();
        idle();
        assertFalse(activity.adjustmentController.isVisible());
        int adjusted = shown().getPixel(10, 200);
        assertNotEquals(Color.RED, adjusted);
        // The adjustment stays through the next tools, once: a turn, then a crop of the whole photo.
        click(R.id.button_pip_layout);
        // Turning right sends (x, y) of the 600x400 photo to (399 - y, x), so (10, 200) lands at
        // (199, 10); finding the same adjusted colour there shows the filter survived the turn.
        click(R.id.button_straighten_rotate_right);
        await(() -> !activity.overlayFragment.taskRunning);
        assertEquals(adjusted, shown().getPixel(199, 10));
        click(R.id.button_pip_crop);
        // A whole-photo crop keeps every pixel where it was, so (199, 10) still shows the adjusted
        // colour.
        tap(fragment("crop_fragment").requireView().findViewById(R.id.button_ok));
        await(() -> !activity.overlayFragment.taskRunning);
        assertEquals(adjusted, shown().getPixel(199, 10));
    }

    /** The photo the canvas draws. */
    Bitmap shown() {
        // The filtered bitmap, when present, is what the canvas draws in place of the source.
        return activity.filteredBitmap != null ? activity.filteredBitmap : activity.sourceBitmap;
    }

    @Test
    public void aStickerIsAddedSelectedAndEditedByTouch() throws Exception {
        start();
        StickerView sticker = addSticker();
        // The tap adds exactly one sticker and makes it the selected one.
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals(sticker, activity.stickerView);
        click(R.id.btn_sticker_transparent);
        // A tap near the start of the opacity bar sets the sticker's alpha below 20.
        stroke(activity.findViewById(R.id.seekbar_sticker_opacity), 5, 10, 5, 10);
        assertTrue(sticker.getBitmapAlpha() < 20);
        click(R.id.btn_transparent_sticker_done);
        click(R.id.btn_sticker_blur);
        // The blur bar's far end reads 25.
        slide(R.id.seekbar_sticker_blur);
        assertEquals(25, sticker.getBlurSticker());
        click(R.id.btn_blur_sticker_done);
    }

    @Test
    public void stickerShopAndTextToolOpen() throws Exception {
        start();
        View panel = activity.findViewById(R.id.fml_sticker_shop_container);
        android.view.ViewGroup row = (android.view.ViewGroup) panel.getParent();
        // The shop button is found as the sibling right after the sticker shop container and
        // clicked by position.
        row.getChildAt(row.indexOfChild(panel) + 1).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is started for a result, and the request code 2311 travels in its extras as
        // well.
        assertEquals(2311, shop.getIntExtra("request", 0));
        click(R.id.button_pip_text);
        app.ui.editor.TextFragment text = (app.ui.editor.TextFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container);
        text.editText.setText("Hello");
        text.okButton.performClick();
        idle();
        // The text tool's OK adds a text sticker as the last child, holding the typed text.
        View last = activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        assertEquals("Hello", ((base.collage.app.view.text.TextStickerView) last).getTextData().text);
    }

    @Test
    public void effectFragmentsDrawTheirResultBackOnTheCanvas() throws Exception {
        start();
        // Each tool below is compared with a fresh copy of the source, so each check covers that
        // tool only.
        Bitmap before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_blur);
        View brush = fragment("blur_fragment").requireView().findViewById(R.id.blur_canvas_container);
        // A brush stroke along the middle, from 10 pixels in from the left edge to 10 pixels in
        // from the right.
        stroke(brush, 10, brush.getHeight() / 2f, brush.getWidth() / 2f, brush.getHeight() / 2f, brush.getWidth() - 10, brush.getHeight() / 2f);
        fragment("blur_fragment").requireView().findViewById(R.id.btn_blur_done).performClick();
        idle();
        assertNull(fragment("blur_fragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));

        before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_glitch);
        // Picks glitch item 1, then saves it.
        tap(((RecyclerView) fragment("glitch_fragment").requireView().findViewById(R.id.rcyGlitch)).getChildAt(1));
        fragment("glitch_fragment").requireView().findViewById(R.id.btnSave_glitch).performClick();
        idle();
        assertNull(fragment("glitch_fragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));

        before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_pip);
        fragment("pip_fragment").requireView().findViewById(R.id.btn_pip_apply).performClick();
        idle();
        assertNull(fragment("pip_fragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));

        click(R.id.button_pip_brush);
        assertNotNull(fragment("brushFragment"));
        // Opening the brush page and backing out must close it; the source is copied only
        // afterwards.
        activity.onBackPressed();
        idle();
        assertNull(fragment("brushFragment"));
        before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_brush);
        View brushes = ((android.view.ViewGroup) fragment("brushFragment").requireView().findViewById(R.id.linear_brushes)).getChildAt(0);
        // A drag across the first child of the brushes row, before saving.
        drag(brushes, 5, brushes.getHeight() / 2f, brushes.getWidth() - 5, brushes.getHeight() / 2f);
        fragment("brushFragment").requireView().findViewById(R.id.btnSave_brush).performClick();
        idle();
        assertNull(fragment("brushFragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));
    }

    @Test
    public void blurEffectSavesOntoTheCanvasAndItsEraserDoneClosesIt() throws Exception {
        start();
        Bitmap before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_blur_effect);
        // Saving the blur effect without erasing still changes the source and closes the page.
        tap(fragment("effect_fragment").requireView().findViewById(R.id.btnSave));
        assertNull(fragment("effect_fragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));

        click(R.id.button_pip_blur_effect);
        app.ui.editor.BlurEffectFragment effect = (app.ui.editor.BlurEffectFragment) fragment("effect_fragment");
        tap(effect.requireView().findViewById(R.id.btnEraser));
        BlurFragment eraser = (BlurFragment) fragment("blur_fragment");
        assertEquals("effect", eraser.getMode());
        // The eraser opens in "effect" mode over the same source bitmap object as the effect; its
        // after-bitmap starts equal to the blurred view.
        assertTrue(eraser.bitmap == effect.sourceBitmap && eraser.afterBitmap.sameAs(effect.blurView.getBitmap()));
        // Done on the eraser closes both fragments and writes its after-bitmap to the source.
        tap(eraser.requireView().findViewById(R.id.btn_blur_done));
        assertNull(fragment("blur_fragment"));
        assertNull(fragment("effect_fragment"));
        assertTrue(eraser.afterBitmap.sameAs(activity.sourceBitmap));
    }

    @Test
    public void watermarkNoneRemovesIt() throws Exception {
        start();
        click(R.id.button_pip_watermark);
        // The watermark tool lives on flipper page 6.
        assertEquals(6, activity.toolFlipper.getDisplayedChild());
        click(R.id.imvNone);
        assertTrue(activity.watermarkView.isRemoved());
    }

    @Test
    public void dragInsideTheFrameMovesThePhotoAndItsStickersWithTheFinger() throws Exception {
        start();
        StickerView sticker = addCutOutSticker();
        float[] before = values(activity.imageMatrix);
        // Index 2 of the matrix values is the x translation.
        float stickerX = values(sticker.getStickerData().getMatrix())[2];
        // A drag from (2, 2) to (52, 52) starts outside the frame and leaves the photo's x
        // translation unchanged.
        stroke(activity.canvasView, 2, 2, 30, 30, 52, 52, 52, 52);
        assertEquals(before[2], values(activity.imageMatrix)[2], 0.1f);
        // Inside the frame, beside the sticker at its centre.
        float x = activity.canvasView.maskRect.left + 5, y = activity.canvasView.maskRect.top + 5;
        // Starting 5 pixels inside the frame's corner, the same 50-pixel drag moves both the photo
        // and the cut-out sticker right by 50.
        stroke(activity.canvasView, x, y, x + 30, y + 30, x + 50, y + 50, x + 50, y + 50);
        assertEquals(before[2] + 50, values(activity.imageMatrix)[2], 0.1f);
        assertEquals(stickerX + 50, values(sticker.getStickerData().getMatrix())[2], 0.1f);
    }

    /** Two fingers through the window: the first stays at the frame's centre, the second goes from its right to the angle (degrees, clockwise). */
    void turn(float degrees) {
        // Events go to the decor view, so they travel through the window the way real touches do.
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        activity.canvasView.getLocationInWindow(at);
        // The canvas's window position plus the frame's centre turns view coordinates into window
        // coordinates.
        float x = at[0] + activity.canvasView.maskRect.centerX(), y = at[1] + activity.canvasView.maskRect.centerY();
        double to = Math.toRadians(degrees);
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        // The pointer index 1 is shifted into the action, so this is the second finger going down
        // 100 pixels to the right of the first.
        fingers(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100, y);
        // Screen y grows downward, so a positive angle turns clockwise; at 88 degrees the second
        // finger lands at about (x + 3.5, y + 99.9).
        fingers(window, MotionEvent.ACTION_MOVE, x, y, x + 100 * (float) Math.cos(to), y + 100 * (float) Math.sin(to));
        fingers(window, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 100 * (float) Math.cos(to), y + 100 * (float) Math.sin(to));
        touch(window, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void twoFingersTurnThePhotoTheirWayAndTheNextTurnGoesOnFromThere() throws Exception {
        start();
        turn(88);
        float[] turned = values(activity.imageMatrix);
        // atan2 of the y skew (index 3) over the x scale (index 0) gives the matrix's rotation: 88
        // degrees.
        assertEquals(88, Math.toDegrees(Math.atan2(turned[3], turned[0])), 0.5);
        turn(8);
        turned = values(activity.imageMatrix);
        // The second turn of 8 degrees adds to the first, giving 96.
        assertEquals(96, Math.toDegrees(Math.atan2(turned[3], turned[0])), 0.5);
    }

    @Test
    public void pinchScalesAndRotatesWithTheSnapGuideAtARightAngle() throws Exception {
        start();
        StickerView sticker = addSticker();
        // The frame list lies behind the open sticker page: as before, its items are clicked, not touched.
        RecyclerView frames = activity.findViewById(R.id.rcv_frame_overlay_list);
        // The first click opens the pack and the second picks frame 1, the same two steps as the
        // frame test. Each time the list is laid out at 2000x200 so that item 1 has a view holder.
        for (int i = 0; i < 2; i++) {
            frames.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            frames.layout(0, 0, 2000, 200);
            frames.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
        }
        View canvas = activity.canvasView;
        float scale = values(activity.imageMatrix)[0];
        // The fingers start level, 200 pixels apart, then end vertical and 400 apart: the spread
        // doubles and turns 90 degrees.
        touch(canvas, MotionEvent.ACTION_DOWN, 200, 400);
        fingers(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400, 400, 400);
        fingers(canvas, MotionEvent.ACTION_MOVE, 300, 250, 300, 550);
        assertTrue(activity.canvasView.isScrolling);
        fingers(canvas, MotionEvent.ACTION_MOVE, 300, 200, 300, 600);
        float[] after = values(activity.imageMatrix);
        // At a right angle the x scale becomes 0, and the y skew's size exceeds the earlier scale
        // because the spread doubled.
        assertEquals(0, after[0], 0.01f);
        assertTrue(Math.abs(after[1]) > scale);
        // The selected sticker turns together with the photo.
        assertNotEquals(0, values(sticker.getStickerData().getMatrix())[1], 0.01f);
    }

    @Test
    public void saveWithAPendingStickerKeepsThePhotoInPlaceAndTheTextsThenWritesThePicture() throws Exception {
        start();
        click(R.id.button_pip_watermark);
        // The watermark is removed first, so the saved colours come only from the photo and the
        // text.
        click(R.id.imvNone);
        click(R.id.button_pip_text);
        app.ui.editor.TextFragment text = (app.ui.editor.TextFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container);
        text.editText.setText("Hello");
        tap(text.okButton);
        addSticker();
        click(R.id.button_save_pip_image);
        // The first save commits the pending sticker, leaving only the text view in the container.
        await(() -> activity.stickerContainer.getChildCount() == 1 && !(activity.stickerContainer.getChildAt(0) instanceof StickerView));
        Bitmap committed = activity.sourceBitmap;
        // A quarter and three quarters across still show red and blue, so committing the sticker
        // did not shift the photo.
        assertEquals(Color.RED, committed.getPixel(committed.getWidth() / 4, committed.getHeight() / 2));
        assertEquals(Color.BLUE, committed.getPixel(committed.getWidth() * 3 / 4, committed.getHeight() / 2));
        click(R.id.button_save_pip_image);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(share.getStringExtra("KEY_CHOOSE"));
        // The photo's red and blue halves and the white text, whatever the JPEG did to the exact values.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int pixel = saved.getPixel(x, y);
                // Each channel becomes 0 below 128 and 255 from 128 up; for example, a JPEG red of
                // (250, 3, 5) maps to exact red.
                colours.add(Color.rgb(Color.red(pixel) / 128 * 255, Color.green(pixel) / 128 * 255, Color.blue(pixel) / 128 * 255));
            }
        }
        assertTrue(colours.contains(Color.RED) && colours.contains(Color.BLUE) && colours.contains(Color.WHITE));
    }

    @Test
    public void aPictureThatCannotBeWrittenOpensNoShareScreen() throws Exception {
        start();
        // A file stands where the pictures' folder goes.
        new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.directory)).createNewFile();
        click(R.id.button_save_pip_image);
        // The wait lasts until the progress dialog has been dismissed; no share screen must
        // follow.
        await(() -> activity.progressDialog != null && !activity.progressDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesTheOpenPageFirstThenAsksToDiscard() throws Exception {
        start();
        activity.onBackPressed();
        // The first back closes the open page and shows flipper page 9.
        assertEquals(9, activity.toolFlipper.getDisplayedChild());
        activity.onBackPressed();
        idle();
        // The second back opens a dialog and leaves the editor running; that dialog is dismissed,
        // and the cancel button's dialog is confirmed to finish.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.button_cancel_pip_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colourSplashGreysThePhotoOnTheCanvasAndTheBrushBringsTheColourBack() throws Exception {
        start();
        click(R.id.button_pip_color);
        BlurFragment splash = (BlurFragment) fragment("blur_fragment");
        // The colour tool reuses the blur fragment in "colorSplash" mode.
        assertEquals("colorSplash", splash.getMode());
        View brush = splash.requireView().findViewById(R.id.blur_canvas_container);
        // The point lies an eighth of the way across, in the photo's red half; the stroke runs
        // from x = 10 to a quarter of the way across, passing over it.
        float[] red = {brush.getWidth() / 8f, brush.getHeight() / 2f};
        stroke(brush, 10, red[1], brush.getWidth() / 4f, red[1], brush.getWidth() / 4f, red[1]);
        // toBitmap converts the brushed point from view coordinates into the bitmap's pixels.
        splash.brushView.toBitmap.mapPoints(red);
        splash.requireView().findViewById(R.id.btn_blur_done).performClick();
        idle();
        int pixel = activity.sourceBitmap.getPixel(10, 10);
        // Away from the stroke the photo is grey, so its red and blue channels match; the brushed
        // point gets its exact red back.
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertEquals(Color.RED, activity.sourceBitmap.getPixel((int) red[0], (int) red[1]));
        assertNull(fragment("blur_fragment"));
    }

    @Test
    public void motionTrailLandsOnTheCanvasAndItsEraserRoundTripsThroughCut() throws Exception {
        start();
        Bitmap before = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.button_pip_motion);
        MotionFragment motion = (MotionFragment) fragment("motion_fragment");
        View view = motion.motionView;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // A closed square of side 40 around the view's centre.
        drag(view, x - 20, y - 20, x + 20, y - 20, x + 20, y + 20, x - 20, y + 20, x - 20, y - 20);
        motion.requireView().findViewById(R.id.btnEraser).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        // The eraser starts the cut screen for a result, passing "from" as 999.
        assertEquals(999, cut.intent.getIntExtra("from", 0));
        CutActivity cutScreen = CutActivityTest.start(cut.intent);
        CutActivityTest.drag(cutScreen.cutView);
        cutScreen.findViewById(R.id.btn_cut_done).performClick();
        // The cut screen's own result code and intent are handed back to the editor as if it had
        // returned.
        shadowOf(activity).receiveResult(cut.intent, shadowOf(cutScreen).getResultCode(), shadowOf(cutScreen).getResultIntent());
        Bitmap erased = motion.motionView.getCroppedBitmap();
        // The motion view's cropped bitmap takes the cut picture's width and has its erased
        // centre.
        assertEquals(cutScreen.cutView.getBitmap().getWidth(), erased.getWidth());
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
        // A second drag, then apply, writes the motion result into the source; reopening and
        // pressing back closes the page.
        drag(view, x, y, x + 60, y, x + 120, y);
        motion.requireView().findViewById(R.id.button_apply_action).performClick();
        idle();
        assertNull(fragment("motion_fragment"));
        assertFalse(before.sameAs(activity.sourceBitmap));
        click(R.id.button_pip_motion);
        activity.onBackPressed();
        idle();
        assertNull(fragment("motion_fragment"));
    }

    @Test
    public void tintColoursTheStickerAndNoneTakesItOff() throws Exception {
        start();
        StickerView sticker = addSticker();
        click(R.id.btn_frame_hair_color);
        tap(((RecyclerView) activity.findViewById(R.id.rcv_frame_hair_color)).getChildAt(2));
        // Tapping colour item 2 sets tint index 2, and the tinted centre comes out redder than it
        // is blue.
        assertEquals(2, sticker.getColorStickerIndex());
        Bitmap tinted = sticker.getSavedStickerBitmap();
        int pixel = tinted.getPixel(tinted.getWidth() / 2, tinted.getHeight() / 2);
        assertTrue(Color.red(pixel) > Color.blue(pixel));
        click(R.id.btn_frame_hair_color_none);
        // None gives back the untinted source bitmap itself.
        assertEquals(sticker.sourceBitmap, sticker.getSavedStickerBitmap());
    }

    @Test
    public void focalZoomAndMotionBlurBarsSmearTheSticker() throws Exception {
        start();
        StickerView sticker = addSticker();
        click(R.id.btn_sticker_focal_zoom);
        slide(R.id.seekbar_sticker_focal_zoom_horizontal);
        slide(R.id.seekbar_sticker_focal_zoom_vertical);
        assertEquals(100, sticker.getFocalZoomHorizontal());
        assertEquals(100, sticker.getFocalZoomVertical());
        click(R.id.btn_focal_zoom_sticker_done);
        click(R.id.btn_sticker_motion_blur);
        slide(R.id.seekbar_sticker_motion_blur_distance);
        slide(R.id.seekbar_sticker_motion_blur_angle);
        // Both motion blur bars at their far end read 100, and the smear makes the saved bitmap
        // wider than the source.
        assertEquals(100, sticker.getMotionBlurDistance(), 0);
        assertEquals(100, sticker.getMotionBlurAngle(), 0);
        assertTrue(sticker.getSavedStickerBitmap().getWidth() > sticker.sourceBitmap.getWidth());
        click(R.id.btn_motion_blur_sticker_done);
        // Done returns to the blend panel.
        assertEquals(View.VISIBLE, activity.blendPanel.getVisibility());
    }

    /** The frame editor's cut-out comes back as a sticker over the frame, and a tap selects it. */
    StickerView addCutOutSticker() throws Exception {
        // The cut screen's output file is written directly, then request 10 with RESULT_OK makes
        // the editor load it as a sticker.
        png(new File(activity.getFilesDir(), "tmp191119"), Color.GREEN);
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        StickerView sticker = activity.currentSticker;
        float[] center = {sticker.sourceBitmap.getWidth() / 2f, sticker.sourceBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(center);
        stroke(sticker, center[0], center[1], center[0], center[1]);
        // A frame must be chosen, since the cut-out sits over the frame.
        assertNotEquals(-1, activity.frameIndex);
        return sticker;
    }

    @Test
    public void aCutOutStickerOverTheFrameIsSkewedByTouch() throws Exception {
        start();
        StickerView sticker = addCutOutSticker();
        click(R.id.btn_sticker_skew);
        assertNotNull(activity.skewController);
        Bitmap before = sticker.getSavedStickerBitmap();
        float[] corner = {0, 0};
        android.graphics.Matrix handles = sticker.getStickerData().getMatrix();
        // Offsets the sticker's matrix by the drawing offsets, so (0, 0) maps to the drawn
        // bitmap's top-left corner, where the skew handle sits.
        handles.preTranslate(sticker.getStickerData().xOffset, sticker.getStickerData().yOffset);
        handles.mapPoints(corner);
        Bitmap unskewed = activity.skewController.getSourceBitmap();
        // Dragging the corner handle by 30 pixels changes the skew controller's bitmap while the
        // sticker stays in the container.
        stroke(activity.skewController, corner[0], corner[1], corner[0] + 30, corner[1] + 30, corner[0] + 30, corner[1] + 30);
        assertEquals(sticker.getParent(), activity.stickerContainer);
        assertFalse(unskewed.sameAs(activity.skewController.getSourceBitmap()));
        click(R.id.resetSkew);
        click(R.id.apply_skew);
        // Reset, then apply, removes the controller and leaves the sticker's pixels as they were
        // before skewing.
        assertNull(activity.skewController);
        assertTrue(before.sameAs(sticker.sourceBitmap));
    }

    @Test
    public void aCutOutStickerOverTheFrameIsErasedByTouchAndBackCloses() throws Exception {
        start();
        StickerView sticker = addCutOutSticker();
        click(R.id.btn_sticker_eraser);
        // Back from the eraser removes its view and shows the blend panel again.
        click(R.id.btnBackEraser);
        assertNull(activity.eraserView);
        assertEquals(View.VISIBLE, activity.blendPanel.getVisibility());
        click(R.id.btn_sticker_eraser);
        slide(R.id.seekbar_size_cut);
        slide(R.id.seekbar_hardness_cut);
        // At the far end the size bar reads a fifth of the sticker's width; for the 64-pixel
        // cut-out that is 12. Hardness reads 100.
        assertEquals(sticker.sourceBitmap.getWidth() / 5, activity.eraserView.getSizeEraser());
        assertEquals(100, activity.eraserView.getHardness());
        float[] center = {sticker.sourceBitmap.getWidth() / 2f, sticker.sourceBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(center);
        // A tap at the sticker's mapped centre erases one dot, giving one undo step.
        stroke(activity.eraserView, center[0], center[1], center[0], center[1]);
        View undo = activity.findViewById(R.id.btn_eraser_undo);
        View redo = activity.findViewById(R.id.btn_eraser_redo);
        assertTrue(undo.isEnabled());
        click(R.id.btn_eraser_undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(R.id.btn_eraser_redo);
        click(R.id.btn_eraser_sticker_done);
        // After redo and done, the sticker's centre is transparent; back then removes the sticker
        // from the container.
        assertEquals(0, Color.alpha(sticker.sourceBitmap.getPixel(sticker.sourceBitmap.getWidth() / 2, sticker.sourceBitmap.getHeight() / 2)));
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.stickerContainer.getChildCount());
    }

    @Test
    public void thePictureShowsAboveTheOpenToolPage() throws Exception {
        start();
        for (int button : new int[]{R.id.button_pip_sticker, R.id.button_frame_overlay}) {
            click(button);
            // The frame mask, when present, is what the canvas shows, and it is placed by the
            // background matrix instead of the image matrix.
            Bitmap shown = activity.frameMask != null ? activity.frameMask : activity.sourceBitmap;
            android.graphics.RectF picture = new android.graphics.RectF(0, 0, shown.getWidth(), shown.getHeight());
            (activity.frameMask != null ? activity.backgroundMatrix : activity.imageMatrix).mapRect(picture);
            int[] canvas = new int[2], page = new int[2];
            activity.canvasView.getLocationInWindow(canvas);
            activity.toolFlipper.getLocationInWindow(page);
            // In window coordinates, both the picture's bottom and the watermark's y must stay
            // above the top of the tool page.
            assertTrue(picture.top >= 0 && canvas[1] + picture.bottom <= page[1]);
            assertTrue(canvas[1] + activity.watermarkView.positionY <= page[1]);
        }
    }

    @Test
    public void aBackgroundFromAFolderOrFromTheShopsPackReplacesThePhoto() throws Exception {
        start();
        click(R.id.button_pip);
        // The background tool lives on flipper page 1.
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        // The tiles show the expected colours of the two backgrounds served from the assets.
        assertEquals(0xFF42A5F5, drawnAt(list, 0));
        assertEquals(0xFFF5A742, drawnAt(list, 1));
        tapItem(list, 1);
        assertFalse(activity.findViewById(R.id.btnAddBackground).isShown());
        tapItem(list, 0);
        // Picking tile 0 loads a background 64 pixels wide into the source.
        await(() -> activity.sourceBitmap.getWidth() == 64);
        click(R.id.back_frame);
        click(R.id.btnAddBackground);
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The add button starts the shop for a result, with the request code 2313.
        assertEquals(2313, shop.getIntExtra("request", 0));
        png(new File(activity.getFilesDir(), "bg/sea/1.png"), Color.CYAN);
        // Next to the pack folder, a .dat file of a different colour is written; the check below
        // shows it is what the new tile draws.
        png(new File(activity.getFilesDir(), "bg/sea.dat"), Color.MAGENTA);
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "sea").putExtra("is_download_completed", true));
        tapItem(list, 0);
        // Once the shop reports "sea" as downloaded, tile 0 loads the pack's cyan picture into the
        // source.
        await(() -> activity.sourceBitmap.getPixel(5, 5) == Color.CYAN);
        click(R.id.back_frame);
        assertEquals(Color.MAGENTA, drawnAt(list, 2));
    }

    /** The colour the drawn screen shows at the middle of the list's tile, once the list has come to rest. */
    static int drawnAt(RecyclerView list, int position) {
        // The whole window is rendered, then the tile's window position gives the screen pixel at
        // the tile's centre.
        Bitmap screen = Touch.screen(list.getRootView());
        View tile = list.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        return screen.getPixel(at[0] + tile.getWidth() / 2, at[1] + tile.getHeight() / 2);
    }

    @Test
    public void stickerShopResultSelectsTheDownloadedPack() throws Exception {
        start();
        File files = activity.getFilesDir();
        png(new File(files, "s/hearts/1.png"), Color.MAGENTA);
        png(new File(files, "s/hearts/2.png"), Color.MAGENTA);
        // Request 2311 with a finished download of "hearts" selects the sticker pager page of that
        // name.
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "hearts").putExtra("is_download_completed", true));
        StickerFragment panel = activity.pipTool;
        assertEquals(panel.pagerAdapter.getPositionByName("hearts"), panel.viewPager.getCurrentItem());
    }

    @Test
    public void shopBackgroundLaunchPutsThePackOnTheCanvas() throws Exception {
        // The pack must exist before the editor starts, because the launch reads it during
        // startup.
        png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg/sea/1.png"), Color.CYAN);
        start(shopIntent("background", "sea"));
        await(() -> activity.sourceBitmap.getPixel(5, 5) == Color.CYAN);
    }

    @Test
    public void shopFrameLaunchPreselectsThePackAndAFrameShopResultSwitchesIt() throws Exception {
        start(shopIntent("frame", "bright"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        photo.editor.core.fragment.FrameImageFragment frames = activity.frameImageFragment;
        // The launch preselects the "bright" pack's first frame and draws it.
        assertTrue(frames.frames.get(0).getPath().contains("bright"));
        assertNotNull(frames.framedBitmap);
        tap(frames.requireView().findViewById(R.id.btn_frame_image_shop));
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The frame shop is started with the request code 2312; its result switches the drawn
        // frame to the "gold" pack's yellow.
        assertEquals(2312, shop.getIntExtra("request", 0));
        png(new File(activity.getFilesDir(), "f/gold/1.png"), Color.YELLOW);
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "gold").putExtra("is_download_completed", true));
        assertEquals(Color.YELLOW, frames.framedBitmap.getPixel(5, 5));
        tap(frames.requireView().findViewById(R.id.btn_frame_image_apply));
        idle();
        // Apply copies the framed picture into the source.
        assertEquals(Color.YELLOW, activity.sourceBitmap.getPixel(5, 5));
    }
}
