/*
 * An AppCompatTextView inflated from layout XML; it sets nothing itself, so the layout's
 * attributes decide its look.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The text view of the ad rows' small print. */
public class TextViewProximaRegular extends AppCompatTextView {
    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
