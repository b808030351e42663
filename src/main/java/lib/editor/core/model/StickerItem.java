package lib.editor.core.model;

import app.ui.editor.view.material.BrushAsset;

/** A material pack of the shop catalogue. */
public class StickerItem extends BrushAsset {
}
