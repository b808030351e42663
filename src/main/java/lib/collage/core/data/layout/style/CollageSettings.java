package lib.collage.core.data.layout.style;

/**
 * Collage-wide drawing settings.
 */
public class CollageSettings {
    /** Width of the line drawn around each cell, in pixels. */
    public static float borderWidth = 0.0f;
    /** Saved by the screen modes; restored when the grid mode comes back. */
    public static float layoutValue = 0.0f;
    /** How far past its left and right edges the collage layer may draw. */
    public static float layerMargin = 0.0f;
}
