/*
 * Wraps every file in one asset folder as a BrushAsset with no drawable resource (-1) and an asset
 * path built from the folder and the file name.
 */
package photo.editor.app.common;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ui.editor.view.material.BrushAsset;

/** Reads the watermark styles bundled in the assets' "watermark" folder. */
public class ItemLoader {
    public static final String FOLDER = "watermark";

    /** One item a file, in the order the assets list them; empty when the folder cannot be read. */
    public static List<BrushAsset> load(Activity activity) {
        List<BrushAsset> items = new ArrayList<>();
        try {
            // AssetManager.list gives bare entry names, so the folder prefix is added to make each
            // a full asset path, such as "watermark/a.png" for "a.png".
            for (String name : activity.getAssets().list(FOLDER)) {
                items.add(new BrushAsset(-1, FOLDER + "/" + name));
            }
        } catch (IOException e) {
            // A failed listing is only logged; the caller gets whatever was gathered, here an
            // empty list.
            e.printStackTrace();
        }
        return items;
    }
}
