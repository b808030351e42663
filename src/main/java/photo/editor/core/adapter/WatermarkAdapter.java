/*
 * Adds nothing to BrushAdapter except a constructor that takes an Activity as the context;
 * binding, selection and listeners are all inherited.
 */
package photo.editor.core.adapter;

import android.app.Activity;

import java.util.List;

import app.ui.editor.view.material.BrushAsset;

/** The watermark styles strip: a BrushAdapter over the bundled watermark pictures. */
public class WatermarkAdapter extends BrushAdapter {
    public WatermarkAdapter(List<BrushAsset> items, Activity activity, int itemLayout) {
        super(items, activity, itemLayout);
    }
}
