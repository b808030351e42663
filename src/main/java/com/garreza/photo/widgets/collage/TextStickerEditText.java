/*
 * An AppCompatEditText with the three standard view constructors, so it can be built in code or
 * inflated from XML, with or without a default style.
 */
package com.garreza.photo.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The text field of the text-sticker editor. */
public class TextStickerEditText extends AppCompatEditText {

    public TextStickerEditText(Context context) {
        super(context);
    }

    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
