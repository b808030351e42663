/*
 * Twelve opaque ARGB colours in a public static array, so a change to any entry is seen by every
 * reader.
 */
package lib.grid.kit.core.model.color;

/**
 * The colours offered for collage lines and backgrounds.
 */
public class ColorPalette {
    public static int[] colors = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};
}
