package app.editor.core.view.sticker;

import static org.junit.Assert.assertEquals;
import static photo.editor.core.view.sticker.StickerViewTest.touch;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import photo.editor.core.view.sticker.StickerView;
import photo.editor.core.view.sticker.StickerViewTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkewControllerTest {
    @Test
    public void draggingACornerSkewsTheBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        StickerView sticker = StickerViewTest.addSticker(container, null);
        SkewController skew = new SkewController(activity, sticker);
        container.addView(skew);

        touch(skew, MotionEvent.ACTION_DOWN, 100, 100);
        touch(skew, MotionEvent.ACTION_MOVE, 125, 100);
        touch(skew, MotionEvent.ACTION_UP, 125, 100);
        assertEquals(0, Color.alpha(skew.getSourceBitmap().getPixel(5, 2)));
        assertEquals(Color.RED, skew.getSourceBitmap().getPixel(45, 2));
    }
}
