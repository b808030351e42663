package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.AssetDirShadow;
import app.ui.editor.FileListFragment;
import app.ui.editor.StickerFragment;
import beautyroom.beauty.body.photoeditor.R;
import photo.editor.core.view.sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AssetDirShadow.class)
public class FrameEditorActivityTest {
    FrameEditorActivity activity;

    /** The intent MainActivity.openFrameEditor sends: a photo red on its left half, blue on its right. */
    static Intent intent(int width, int height, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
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

    FrameEditorActivity start(Intent intent) {
        activity = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    FrameEditorActivity start() throws Exception {
        return start(intent(600, 400, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tapItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the first sticker of the sticker panel's page, then selects it with a tap as the user does. */
    StickerView addSticker() {
        StickerFragment panel = activity.pipTool;
        FileListFragment page = (FileListFragment) panel.pagerAdapter.getItem(panel.viewPager.getCurrentItem());
        tapItem(page.requireView().findViewById(R.id.rcv_data), 0);
        StickerView sticker = activity.currentSticker;
        float[] center = {sticker.sourceBitmap.getWidth() / 2f, sticker.sourceBitmap.getHeight() / 2f};
        sticker.getStickerData().getMatrix().mapPoints(center);
        touch(sticker, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(sticker, MotionEvent.ACTION_UP, center[0], center[1]);
        return sticker;
    }

    @Test
    public void opensThePhotoUprightWithTheFirstFrame() throws Exception {
        start(intent(600, 400, 90));
        assertEquals(400, activity.originalBitmap2.getWidth());
        assertEquals(600, activity.originalBitmap2.getHeight());
        assertEquals(Color.RED, activity.originalBitmap2.getPixel(200, 100));
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        assertEquals(2, activity.frameAdapter.getItemCount());
        assertNotNull(activity.resultBitmap);
        assertNotNull(fragment("ShopFragmentTab"));
    }

    @Test
    public void shopStickerLaunchOpensTheStickerPage() throws Exception {
        Intent intent = intent(600, 400, 0);
        intent.putExtra("shop", true);
        intent.putExtra("typeItem", "sticker");
        intent.putExtra("package", "hearts");
        start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertNull(activity.resultBitmap);
    }

    @Test
    public void framePackListsItsFramesAndATapFramesThePhoto() throws Exception {
        start();
        RecyclerView list = activity.findViewById(R.id.rcv_frame_overlay_list);
        tapItem(list, 1);
        assertEquals(2, activity.frameAdapter.getItemCount());
        Bitmap before = activity.resultBitmap;
        tapItem(list, 1);
        assertNotEquals(before, activity.resultBitmap);
        assertEquals(1, activity.blurLevel);
    }

    @Test
    public void overlayBlendsOverThePhotoAndNoneTakesItOff() throws Exception {
        start();
        click(R.id.button_overlay);
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.rcv_overlay_list);
        tapItem(list, 1);
        await(() -> activity.originalBitmap != null && activity.originalBitmap.getPixel(100, 200) != Color.RED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_editor_overlay_transparent).getVisibility());
        tapItem(list, 0);
        assertNull(activity.originalBitmap);
    }

    @Test
    public void straightenRotatesAndFlipsThePhoto() throws Exception {
        start();
        click(R.id.button_pip_layout);
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        click(R.id.button_straighten_flip_horizontal);
        assertEquals(Color.BLUE, activity.originalBitmap2.getPixel(10, 200));
        click(R.id.button_straighten_rotate_right);
        assertEquals(400, activity.originalBitmap2.getWidth());
        click(R.id.button_straighten_flip_vertical);
        assertEquals(Color.RED, activity.originalBitmap2.getPixel(200, 10));
    }

    @Test
    public void cropAppliesTheChosenRatio() throws Exception {
        start();
        click(R.id.button_pip_crop);
        Fragment crop = fragment("crop_fragment");
        crop.requireView().findViewById(R.id.button2).performClick();
        crop.requireView().findViewById(R.id.button_ok).performClick();
        idle();
        assertNotEquals(600 * 400, activity.originalBitmap2.getWidth() * activity.originalBitmap2.getHeight());
        assertNull(fragment("crop_fragment"));
    }

    @Test
    public void blenderSetsPhotoAndFrameOpacityAndBlursTheBackground() throws Exception {
        start();
        ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.skb_pip_background)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.pip_blur_seek_bar)).setProgress(10);
        assertEquals(100, activity.canvasView.imagePaint.getAlpha());
        assertEquals(50, activity.canvasView.maskPaint.getAlpha());
        assertNotEquals(Color.RED, activity.originalBitmap.getPixel(299, 200));
    }

    @Test
    public void adjustAppliesTheChosenFilterOnBack() throws Exception {
        start();
        click(R.id.button_pip_adj);
        assertTrue(activity.adjustmentController.isVisible());
        RecyclerView filters = activity.adjustmentController.requireView().findViewById(R.id.beauty_RecyclerView);
        await(() -> filters.getAdapter() != null);
        tapItem(filters, 2);
        await(() -> activity.adjustmentController.canApplyChanges());
        activity.onBackPressed();
        idle();
        assertNotNull(activity.originalBitmap);
        assertFalse(activity.adjustmentController.isVisible());
    }

    @Test
    public void aStickerIsAddedSelectedAndEdited() throws Exception {
        start();
        StickerView sticker = addSticker();
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals(sticker, activity.stickerView);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(120);
        assertEquals(120, sticker.getBitmapAlpha());
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_blur)).setProgress(5);
        assertEquals(5, sticker.getBlurSticker());
        click(R.id.btn_sticker_eraser);
        assertNotNull(activity.eraserView);
        click(R.id.btn_eraser_sticker_done);
        assertNull(activity.eraserView);
        click(R.id.btn_sticker_skew);
        assertNotNull(activity.activeSticker);
        click(R.id.apply_skew);
        assertNull(activity.activeSticker);
    }

    @Test
    public void stickerShopAndTextToolOpen() throws Exception {
        start();
        View panel = activity.findViewById(R.id.fml_sticker_shop_container);
        android.view.ViewGroup row = (android.view.ViewGroup) panel.getParent();
        row.getChildAt(row.indexOfChild(panel) + 1).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2311, shop.getIntExtra("request", 0));
        click(R.id.button_pip_text);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.pip_text_view_fragment_container));
    }

    @Test
    public void effectFragmentsDrawTheirResultBackOnTheCanvas() throws Exception {
        start();
        Bitmap before = activity.originalBitmap2;
        click(R.id.button_pip_blur);
        fragment("blur_fragment").requireView().findViewById(R.id.btn_blur_done).performClick();
        idle();
        assertNull(fragment("blur_fragment"));
        assertNotEquals(before, activity.originalBitmap2);

        before = activity.originalBitmap2;
        click(R.id.button_pip_glitch);
        fragment("glitch_fragment").requireView().findViewById(R.id.btnSave_glitch).performClick();
        idle();
        assertNull(fragment("glitch_fragment"));
        assertNotEquals(before, activity.originalBitmap2);

        before = activity.originalBitmap2;
        click(R.id.button_pip_pip);
        fragment("pip_fragment").requireView().findViewById(R.id.btn_pip_apply).performClick();
        idle();
        assertNull(fragment("pip_fragment"));
        assertNotEquals(before, activity.originalBitmap2);

        click(R.id.button_pip_brush);
        assertNotNull(fragment("brushFragment"));
        activity.onBackPressed();
        idle();
        assertNull(fragment("brushFragment"));
    }

    @Test
    public void blurEffectSavesOntoTheCanvas() throws Exception {
        start();
        Bitmap before = activity.originalBitmap2;
        click(R.id.button_pip_blur_effect);
        Fragment effect = fragment("effect_fragment");
        effect.requireView().findViewById(R.id.btnEraser).performClick();
        idle();
        assertEquals("effect", ((app.ui.editor.BlurFragment) fragment("blur_fragment")).getMode());
        effect.requireView().findViewById(R.id.btnSave).performClick();
        idle();
        assertNull(fragment("effect_fragment"));
        assertNotEquals(before, activity.originalBitmap2);
    }

    @Test
    public void cutResultComesBackAsASticker() throws Exception {
        start();
        try (FileOutputStream out = activity.openFileOutput("tmp191119", 0)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        assertEquals(1, activity.stickerContainer.getChildCount());
    }

    @Test
    public void watermarkNoneRemovesIt() throws Exception {
        start();
        click(R.id.button_pip_watermark);
        assertEquals(6, activity.toolFlipper.getDisplayedChild());
        click(R.id.imvNone);
        assertTrue(activity.watermarkView.isRemoved());
    }

    @Test
    public void dragMovesThePhotoAndItsStickers() throws Exception {
        start();
        addSticker();
        float[] before = new float[9];
        activity.imageMatrix.getValues(before);
        View canvas = activity.canvasView;
        touch(canvas, MotionEvent.ACTION_DOWN, 300, 400);
        touch(canvas, MotionEvent.ACTION_MOVE, 350, 450);
        touch(canvas, MotionEvent.ACTION_UP, 350, 450);
        float[] after = new float[9];
        activity.imageMatrix.getValues(after);
        assertNotEquals(before[2], after[2], 0.1f);
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        start();
        addSticker();
        click(R.id.button_save_pip_image);
        click(R.id.button_save_pip_image);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).length() > 0);
    }

    @Test
    public void backClosesTheOpenPageFirstThenAsksToDiscard() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals(9, activity.toolFlipper.getDisplayedChild());
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
    }
}
