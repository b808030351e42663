/*
 * One shared ARGB colour, opaque white until some code assigns another.
 */
package lib.grid.kit.core.model.line;

/**
 * Colour of the line drawn around each collage cell.
 */
public class LineSettings {
    public static int color = 0xFFFFFFFF;
}
