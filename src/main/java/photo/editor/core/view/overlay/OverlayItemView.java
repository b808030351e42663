package photo.editor.core.view.overlay;

import android.content.Context;
import android.view.View;

/**
 * A view laid over the sticker layer that is not itself part of the picture: the frame editor takes
 * these out of the sticker container while it renders, and puts them back afterwards.
 */
public class OverlayItemView extends View {
    public OverlayItemView(Context context) {
        super(context);
    }
}
