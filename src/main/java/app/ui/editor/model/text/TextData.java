/*
 * Holds one text sticker's state and makes it serializable even though Paint is not. paint is
 * transient: writeObject appends its colour, text size and alignment after the default fields, and
 * readObject reads them back, in that order, into a fresh paint. The typeface is not written, only
 * fontPath, so setFont has to be called again with it after reading. The background colour and its
 * opacity are stored apart and combined only in getBackgroundColor, while the on-screen placement
 * is kept as nine matrix values.
 */
package app.ui.editor.model.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.common.ui.drawing.sticker.text.FontUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text sticker: its text, position, paint (colour, opacity, size, alignment, font) and
 * background colour with its own opacity. The paint is written field by field when serialized;
 * the typeface is found again from getFontPath() with setFont.
 */
public class TextData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The background palette; the first entry is no background. */
    public static final int[] backgroundColors = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, Color.RED,
            Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY};

    /**
     * Transient because Paint is not Serializable; readObject rebuilds it.
     */
    public transient Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float x;
    public float y;
    public String text = "Preview Text";
    private String fontPath;
    private int backgroundColor = Color.TRANSPARENT;
    private int backgroundAlpha = 255;
    /** The text sticker's matrix on screen; null while the text was never moved. */
    private float[] matrixValues;

    public TextData() {
        // The text starts white and fully opaque.
        paint.setColor(Color.WHITE);
    }

    public TextData(float textSize) {
        this();
        paint.setTextSize(textSize);
    }

    public void copyFrom(TextData data) {
        // A copy of the other paint, so later edits to one sticker's paint leave the other alone.
        paint = new Paint(data.paint);
        x = data.x;
        y = data.y;
        text = data.text;
        fontPath = data.fontPath;
        backgroundColor = data.backgroundColor;
        backgroundAlpha = data.backgroundAlpha;
    }

    public String getFontPath() {
        return fontPath;
    }

    /** Keeps the asset path and sets its typeface on the paint when it loads. */
    public void setFont(String assetPath, Context context) {
        // The path is kept even when the typeface fails to load; the paint then keeps its previous
        // typeface.
        fontPath = assetPath;
        Typeface typeface = FontUtils.getTypeface(context, assetPath);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    /** Sets the colour but keeps the current text opacity; returns the colour as stored. */
    public int setTextColor(int color) {
        // setColor also replaces the alpha, so the current alpha is saved and put back: setting
        // opaque red on text at alpha 128 gives red at 128.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint.getColor();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** The background colour with the background opacity applied to its own alpha. */
    public int getBackgroundColor() {
        // The two alphas multiply. A background of alpha 255 at opacity 128 gives 255 * 128 / 255
        // = 128, and the integer division rounds down.
        return Color.argb(Color.alpha(backgroundColor) * backgroundAlpha / 255, Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor));
    }

    /** The text sticker's matrix on screen (identity while it was never moved). */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (matrixValues != null) {
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        // The values are copied out, so later changes to the passed matrix do not touch the stored
        // one.
        matrixValues = new float[9];
        matrix.getValues(matrixValues);
    }

    /** True while the text stands where TextFragment placed it, not moved, scaled or turned. */
    public boolean isUntransformed() {
        // Also true after setMatrix with an identity matrix.
        return getMatrix().isIdentity();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(paint.getColor());
        out.writeFloat(paint.getTextSize());
        // Alignment is stored as its enum ordinal, so readObject depends on Paint.Align keeping
        // its order.
        out.writeInt(paint.getTextAlign().ordinal());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read in the same order writeObject wrote them. The colour includes the text alpha, so
        // the opacity comes back too, but the typeface does not.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(in.readInt());
        paint.setTextSize(in.readFloat());
        paint.setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
