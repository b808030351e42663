/*
 * A callback that receives a newly chosen colour as an ARGB int.
 */
package lib.collage.app.ui.color;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
