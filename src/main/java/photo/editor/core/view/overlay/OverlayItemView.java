/*
 * Passes the context and both icon bitmaps straight to DecorateView and adds nothing else; being
 * abstract, it can only be created through a subclass.
 */
package photo.editor.core.view.overlay;

import android.content.Context;
import android.graphics.Bitmap;

import com.garreza.photo.widgets.textsticker.DecorateView;

/**
 * A decoration that stays a view over the picture (the text stickers): the frame editor takes these
 * out of the sticker container while it renders the picture stickers into the photo, and puts them
 * back afterwards.
 */
public abstract class OverlayItemView extends DecorateView {
    public OverlayItemView(Context context, Bitmap deleteIcon, Bitmap zoomIcon) {
        super(context, deleteIcon, zoomIcon);
    }
}
