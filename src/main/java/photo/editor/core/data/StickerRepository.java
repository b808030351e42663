/*
 * A static, mutable ArrayList of three BrushAssets that have drawable resources and no asset path,
 * so BrushAdapter shows each one from its resource id.
 */
package photo.editor.core.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;

/** The overlay patterns the frame editor blends over the photo, each a bundled drawable. */
public class StickerRepository {
    public static List<BrushAsset> stickers = new ArrayList<>(Arrays.asList(
            new BrushAsset(R.drawable.overlay_1, null),
            new BrushAsset(R.drawable.overlay_2, null),
            new BrushAsset(R.drawable.overlay_3, null)));
}
