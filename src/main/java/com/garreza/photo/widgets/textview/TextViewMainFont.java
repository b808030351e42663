/*
 * An AppCompatTextView inflated from layout XML that leaves every setting, the typeface included,
 * to the base class.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A screen title in the app's main font (the system's default here). */
public class TextViewMainFont extends AppCompatTextView {
    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
