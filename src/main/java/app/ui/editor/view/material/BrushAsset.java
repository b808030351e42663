package app.ui.editor.view.material;

/**
 * One material: a sticker, brush, frame or background, bundled in the assets, stored in a folder
 * on the device, or offered by the shop.
 */
public class BrushAsset {
}
