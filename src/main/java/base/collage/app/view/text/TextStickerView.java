/*
 * Keeps two matrices in step: the matrix stored in TextData places the text's own coordinates, and
 * the overlay's view matrix places the measured box, whose top-left is bounds' corner. layoutText
 * derives the view matrix from a text matrix and getTextData derives it back, so remeasuring never
 * moves the text on screen.
 */
package base.collage.app.view.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import photo.editor.core.view.overlay.OverlayItemView;

import app.editor.core.view.state.StateSaver;
import app.ui.editor.model.text.TextData;

/**
 * A text sticker: draws its TextData as StateSaver.drawText does on the saved picture (wrapped at
 * the container's width), and moves, scales and turns like the picture stickers. getTextData()
 * carries the current matrix.
 */
public class TextStickerView extends OverlayItemView {
    private TextData textData;
    private final RectF bounds = new RectF();

    public TextStickerView(Context context, TextData textData, Bitmap deleteIcon, Bitmap zoomIcon) {
        super(context, deleteIcon, zoomIcon);
        this.textData = textData;
        // getWidth() is 0 before layout, so this first measure uses width 0; onSizeChanged
        // measures again with the real width.
        layoutText(textData.getMatrix());
    }

    /** Takes new text and keeps the sticker's place on screen. */
    public void setTextData(TextData textData) {
        // The old matrix is read before the data is swapped, because getTextData writes it into
        // whichever TextData is held.
        Matrix textMatrix = getTextData().getMatrix();
        this.textData = textData;
        layoutText(textMatrix);
    }

    public TextData getTextData() {
        Matrix textMatrix = new Matrix(data.viewMatrix);
        // Undoes layoutText's shift: if bounds starts at (-4, -20), the view matrix is the text
        // matrix followed by (-4, -20), and shifting by (4, 20) gives the text matrix back. The
        // held TextData itself is updated and returned.
        textMatrix.preTranslate(-bounds.left, -bounds.top);
        textData.setMatrix(textMatrix);
        return textData;
    }

    private void layoutText(Matrix textMatrix) {
        StateSaver.measureText(textData, getWidth(), bounds);
        data.viewMatrix.set(textMatrix);
        // Content is drawn from its own origin, so the view matrix is moved to where the measured
        // box begins; drawContent shifts back by the same amount.
        data.viewMatrix.preTranslate(bounds.left, bounds.top);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width may rewrap the text; the text matrix is recovered first so the rewrapped
        // text keeps its place.
        Matrix textMatrix = new Matrix(data.viewMatrix);
        textMatrix.preTranslate(-bounds.left, -bounds.top);
        layoutText(textMatrix);
    }

    @Override
    protected float getContentWidth() {
        return bounds.width();
    }

    @Override
    protected float getContentHeight() {
        return bounds.height();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.translate(-bounds.left, -bounds.top);
        StateSaver.drawText(canvas, textData, getWidth());
    }
}
