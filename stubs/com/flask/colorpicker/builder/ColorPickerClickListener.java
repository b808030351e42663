/* Stand-in for the QuadFlask colour picker's button listener (not served); see ColorPickerView. */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
