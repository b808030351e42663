/*
 * A static, mutable list shared by all callers; it starts empty and lasts as long as the process.
 */
package photo.editor.app.data;

import java.util.ArrayList;
import java.util.List;

import app.ui.editor.view.material.BrushAsset;

/** Materials already read from the assets in this run. */
public class AssetCache {
    public static List<BrushAsset> items = new ArrayList<>();
}
