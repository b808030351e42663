/*
 * Lets a native ad fill a row of a material list; nativeAd is kept as a plain Object, and its type
 * is checked where it is shown.
 */
package app.ui.editor.promo;

import app.ui.editor.view.material.BrushAsset;

/** A list row that holds a loaded native ad instead of a material. */
public class AdMaterialItem extends BrushAsset {
    public final Object nativeAd;

    public AdMaterialItem(Object nativeAd) {
        this.nativeAd = nativeAd;
    }
}
