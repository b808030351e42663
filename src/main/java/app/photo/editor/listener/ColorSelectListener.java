/*
 * Callback interface carrying only the tapped position in a list.
 */
package app.photo.editor.listener;

/** Told which entry of a list (colours, sticker folders) was tapped. */
public interface ColorSelectListener {
    void onColorSelected(int position);
}
