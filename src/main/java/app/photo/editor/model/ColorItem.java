/*
 * Colour entry held as a string, with a selection flag fixed at construction.
 */
package app.photo.editor.model;

/** One entry of a colour list: a colour string such as "#FF0000", or the tag "colorPicker". */
public class ColorItem {
    private final String color;
    private boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
