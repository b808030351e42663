package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import beautyroom.beauty.body.photoeditor.R;
import app.ui.editor.CropFragment;
import photo.collage.core.util.MatrixFactory;
import photo.collage.core.widget.sticker.BrushAsset;
import photo.collage.core.widget.sticker.EraserView;
import photo.collage.core.widget.sticker.StickerCallback;
import photo.collage.core.widget.sticker.StickerView;

import java.io.File;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback,
        View.OnClickListener {
    /**
     * -1 means no tool button is highlighted.
     */
    public int lastSelectedIndex = -1;
    public static boolean flipState = false;
    public Button lockButton;
    public Button[] toolButtons;
    public RelativeLayout editorPanel;
    public LinearLayout editPanel;
    public ViewFlipper viewFlipper;

    public FrameLayout stickerContainer;
    public FrameLayout eraserContainer;
    public FrameLayout canvasLayout;
    public Animation inPrevAnim;
    public Animation animation;
    public Animation fadeAnimation;
    public Animation fadeInAnimation;
    public EraserView eraserView;
    public StickerView stickerView;
    public CropFragment cropFragment;
    public Button[] actionButtons;
    /**
     * This must equal the number of buttons filled in highlightTabButton.
     */
    public int maxCount = 11;
    public Bitmap[] bitmaps;

    /**
     * Scales a sticker to fit the screen, then shrinks it to 40% around its own center so it stays
     * where the fit placed it. For example, a sticker fitted to 1000 px wide ends up 400 px wide
     * with the same center.
     */
    public final void fitSticker(StickerView stickerView) {
        Matrix matrix = MatrixFactory.createFitMatrix(stickerView.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

        // This is the bitmap center in bitmap space. mapPoints overwrites it in place with the
        // screen position after the fit transform.
        float[] points = new float[2];
        points[0] = stickerView.getSavedStickerBitmap().getWidth() / 2f;
        points[1] = stickerView.getSavedStickerBitmap().getHeight() / 2f;
        matrix.mapPoints(points);
        // The scale is applied after the fit, and its pivot is the mapped center. Scaling around
        // the origin instead would pull the sticker toward the top-left corner.
        matrix.postScale(.4f, .4f, points[0], points[1]);
        stickerView.setMatix(matrix);
        selectSticker(stickerView);
    }

    /**
     * Leaves the given sticker as the only selected StickerView in stickerContainer. Children that
     * are not StickerViews are skipped. If the container is null, only the given sticker is
     * selected.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null) {
            if (stickerContainer.getChildCount() > 0) {
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View childAt = stickerContainer.getChildAt(i);
                    if (childAt != null) {
                        if (childAt instanceof StickerView) {
                            StickerView view2 = (StickerView) childAt;
                            view2.setViewSelected(false);
                        }
                    }
                }
            }
        }
        stickerView.setViewSelected(true);
    }
    @Override
    public void onBrushSelected(BrushAsset brush, int depth) {

    }

    /**
     * Does nothing unless an eraser session is open. On success, the sticker takes the eraser's
     * bitmap and its transform is reset. Otherwise the sticker keeps its previous bitmap, but the
     * eraser's alpha is still copied.
     */
    public final void finishEditing(boolean success) {
        if (eraserView == null) {
            return;
        }
        if (success) {
            stickerView.setStickerSource(eraserView.getSourceBitmap());
            stickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.release();
        resumeStickers();
        // The alpha must be read here, before eraserView is cleared below.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserContainer.removeView(eraserView);
        // Clearing the reference makes later calls return early.
        eraserView = null;
        editorPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
    }
    /**
     * The 11 buttons are looked up once, on first use. position must be 0 to maxCount-1, or the
     * array access throws.
     */
    public final void highlightTabButton(int position) {
        if (actionButtons == null) {
            actionButtons = new Button[maxCount];
            actionButtons[0] = (Button) findViewById(R.id.button11);
            actionButtons[1] = (Button) findViewById(R.id.button21);
            actionButtons[2] = (Button) findViewById(R.id.button12);
            actionButtons[3] = (Button) findViewById(R.id.button32);
            actionButtons[4] = (Button) findViewById(R.id.button23);
            actionButtons[5] = (Button) findViewById(R.id.button43);
            actionButtons[6] = (Button) findViewById(R.id.button34);
            actionButtons[7] = (Button) findViewById(R.id.button45);
            actionButtons[8] = (Button) findViewById(R.id.button57);
            actionButtons[9] = (Button) findViewById(R.id.button169);
            actionButtons[10] = (Button) findViewById(R.id.button916);
        }
        for (int i = 0; i < maxCount; i++) {
            actionButtons[i].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        actionButtons[position].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Tool i shows flipper child i for 0 to 8, and tool 10 shows child 9. Other values show
     * nothing new and leave tool 0 highlighted.
     */
    public void setToolVisible(int i) {
        int i2 = -1;
        if (viewFlipper == null) {
            return;
        }
        // Highlights tool 0 first. Every branch except 0 then moves the highlight, and this
        // happens before any early return, so the icons update even when the flipper doesn't move.
        setMirrorTool(0);
        int displayedChild = viewFlipper.getDisplayedChild();
        // hideColorContainer runs unless child 1 is the one on screen.
        if (displayedChild != 1) {
            hideColorContainer();
        }
        if (i == 0) {
            if (displayedChild == 0) {
                return;
            }
            // Moving to child 0 always fades.
            viewFlipper.setInAnimation(this.fadeInAnimation);
            viewFlipper.setOutAnimation(this.fadeAnimation);
            i2 = 0;
        } else if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    setMirrorTool(3);
                    if (displayedChild == 3) {
                        return;
                    }
                    if (displayedChild == 10) {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    } else {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    }
                    i2 = 3;
                } else if (i == 4) {
                    setMirrorTool(4);
                    if (displayedChild == 4) {
                        return;
                    }
                    if (displayedChild == 0) {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    } else {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    i2 = 4;
                } else if (i == 5) {
                    setMirrorTool(5);
                    if (displayedChild == 5) {
                        return;
                    }
                    if (displayedChild < 5) {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    } else {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    i2 = 5;
                } else if (i == 6) {
                    setMirrorTool(6);
                    if (displayedChild == 6) {
                        return;
                    }
                    if (displayedChild < 6) {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    } else {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    i2 = 6;
                } else if (i == 7) {
                    setMirrorTool(7);
                    if (displayedChild == 7) {
                        return;
                    }
                    if (displayedChild < 7) {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    } else {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    i2 = 7;
                } else if (i == 8) {
                    setMirrorTool(8);
                    if (displayedChild == 8) {
                        return;
                    }
                    if (displayedChild < 8) {
                        viewFlipper.setInAnimation(this.inPrevAnim);
                        viewFlipper.setOutAnimation(this.animation);
                    } else {
                        viewFlipper.setInAnimation(this.fadeInAnimation);
                        viewFlipper.setOutAnimation(this.fadeAnimation);
                    }
                    i2 = 8;
                }
            } else {
                setMirrorTool(2);
                if (displayedChild == 2) {
                    return;
                }
                if (displayedChild == 0 || displayedChild == 1) {
                    viewFlipper.setInAnimation(this.inPrevAnim);
                    viewFlipper.setOutAnimation(this.animation);
                } else {
                    viewFlipper.setInAnimation(this.fadeInAnimation);
                    viewFlipper.setOutAnimation(this.fadeAnimation);
                }
                i2 = 2;
            }
        } else {
            setMirrorTool(1);
            if (displayedChild == 1) {
                return;
            }
            if (displayedChild == 0) {
                viewFlipper.setInAnimation(this.inPrevAnim);
                viewFlipper.setOutAnimation(this.animation);
            } else {
                viewFlipper.setInAnimation(this.fadeInAnimation);
                viewFlipper.setOutAnimation(this.fadeAnimation);
            }
            i2 = 1;
        }
        // Only tools 0..8 switch the flipper here
        if (i2 >= 0) {
            viewFlipper.setDisplayedChild(i2);
        }
        // Tool 10 clears every tool highlight and always slides in.
        if (i == 10) {
            setMirrorTool(-1);
            if (displayedChild != 10) {
                viewFlipper.setInAnimation(this.inPrevAnim);
                viewFlipper.setOutAnimation(this.animation);
                viewFlipper.setDisplayedChild(9);
            }
        }
    }

    /**
     * The 10 buttons are looked up once. index -1 clears the highlight, and index must be below
     * 10. The previous button gets its normal icon back before the new one gets its selected icon.
     */
    public final void setMirrorTool(int index) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = (Button) findViewById(R.id.button_collage_layout);
            toolButtons[1] = (Button) findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = (Button) findViewById(R.id.button_collage_background);
            toolButtons[3] = (Button) findViewById(R.id.button_collage_custom);
            toolButtons[4] = (Button) findViewById(R.id.button_collage_ratio);
            toolButtons[5] = (Button) findViewById(R.id.button_collage_blur);
            toolButtons[6] = (Button) findViewById(R.id.button_collage_cascade);
            toolButtons[7] = (Button) findViewById(R.id.button_collage_border);
            toolButtons[8] = (Button) findViewById(R.id.button_mirror_pen);
            toolButtons[9] = (Button) findViewById(R.id.button_mirror_text);
        }
        // lastSelectedIndex is -1 when nothing is highlighted.
        if (lastSelectedIndex >= 0) {
            toolButtons[lastSelectedIndex].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, normalIconIds[lastSelectedIndex]), null, null);
        }
        if (index >= 0) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, selectedIconIds[index]), null, null);
        }
        lastSelectedIndex = index;
        
        // flipState is static, so the lock icon follows a value shared by every instance of this
        // activity.
        if (flipState) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }

        // Only the pen tool (8) lets the canvas take touches. Every other tool detaches the
        // listener, so touches reach the views underneath.
        if (index == 8) {
            canvasLayout.setOnTouchListener(canvasTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasLayout.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }
    public Context context = this;
    /**
     * Each instance scans a single file. It connects when constructed, scans once connected, and
     * disconnects after the scan completes.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String type) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }
    
    // Shows a centered toast when a zoom or move limit is reached
    public void applyZoomLevel(int level) {
        // 0 means no message. Codes 1 to 6 each map to a string, and any other level shows
        // nothing.
        int messageResId = 0;
        if (level == 1) {
            messageResId = R.string.collage_lib_maximum_zoom;
        } else if (level == 2) {
            messageResId = R.string.collage_lib_minimum_zoom;
        } else if (level == 6) {
            messageResId = R.string.collage_lib_max_bottom;
        } else if (level == 5) {
            messageResId = R.string.collage_lib_max_top;
        } else if (level == 4) {
            messageResId = R.string.collage_lib_max_right;
        } else if (level == 3) {
            messageResId = R.string.collage_lib_max_left;
        }

        if (messageResId != 0) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast toast = Toast.makeText(context, getString(messageResId), 0);
            // Halves the default offsets so the toast sits nearer the exact center.
            toast.setGravity(android.view.Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }
}
