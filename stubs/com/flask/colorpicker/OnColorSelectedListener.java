/* Stand-in for the QuadFlask colour picker's listener (not served); see ColorPickerView. */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
