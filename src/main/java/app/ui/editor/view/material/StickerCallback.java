/*
 * Lets list adapters report a chosen or freshly downloaded item, together with its list position,
 * back to the hosting screen.
 */
package app.ui.editor.view.material;

/**
 * What a screen that hosts the sticker, material and shop lists does with an item: use it, or take
 * note that it has just been downloaded.
 */
public interface StickerCallback {
    void onItemSelected(BrushAsset item, int position);

    void onItemDownloaded(BrushAsset item, int position);
}
