package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.collage.app.dialog.DialogUtils;
import app.ui.editor.StickerFragment;
import lib.collage.app.util.AppUtils;
import lib.collage.app.util.LoadingDialog;
import lib.collage.app.editor.sticker.CollageEditor;
import lib.collage.app.editor.sticker.EraserView;
import lib.collage.app.editor.sticker.StickerCallback;
import lib.collage.app.editor.sticker.StickerView;
import lib.collage.app.editor.state.StateSaver;
import lib.common.app.base.ads.AdCallback;
import lib.common.app.base.ads.AdUtils;
import lib.common.app.base.model.decorate.DecorateItem;
import lib.common.app.base.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback, View.OnClickListener {
	public b.m.a.c_2 activityContext = this;
	public Context context = this;

	public int activeIndex = -1;
	public ArrayList<DrawingView> canvasList = new ArrayList<>();
	public LinearLayout editPanel;
	public LinearLayout blurLayout;
	public LinearLayout transparentLayout;
	public RelativeLayout motionBlurLayout;
	public RelativeLayout focalZoomLayout;
	public SeekBar blurSeekBar2;
	public SeekBar alphaSeekBar;
	public SeekBar motionBlurDistanceSeekBar;
	public SeekBar motionBlurAngleSeekBar;
	public SeekBar focalZoomVerticalSeekBar;
	public SeekBar focalZoomHorizontalSeekBar;
	public boolean dirty = false;


	public Paint paint = new Paint();
	public int penColor;
	public int drawingCount, canvasSize, gestureHelper;
	public CircleSizePaint circlePaint;


	public StickerView stickerView;
	public FrameLayout stickerContainer, canvasLayout;


	public StickerFragment shopFragment;
	public int fragmentContainerId = R.id.collage_text_view_fragment_container;

	public static boolean isGridLocked = false;
	public CollageView collageView;
	public ImageView imageHolder;
	public EraserView eraserView;
	public ViewGroup contextMenu;
	public ViewFlipper viewFlipper;
	public LoadingDialog loadingDialog;
	public StateSaver stateSaver;
	public CollageEditor collageEditor;
	public View selectFilterView;
	public View selectSwapView;
	public b.b.k.b_2 alertDialog;
	public View anchorView;
	public LinearLayout outlineModeButton;
	public SeekBar sizeSeekBar;
	public TextView sizeCountText;
	public TextView titleView;
	public LinearLayout opacityLayout;
	public SeekBar opacitySeekBar;
	public DrawingView collageLayer;

	@Override
	public void onPause() {
		super.onPause();
		// Persist the grid lock flag
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The key must match wherever the flag is read back. isGridLocked is static, so all
		// instances share one value.
		editor.putBoolean("is_grid_locked2", isGridLocked);
		// commit writes synchronously, so the flag is stored before onPause returns.
		editor.commit();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Recreate StateSaver and CollageEditor
		if (stateSaver == null) {
			stateSaver = new StateSaver();
		}
		if (collageEditor == null) {
			collageEditor = new CollageEditor();
		}
		// Find the sticker container, listen for added decorate views and bring the layers to front
		if (stickerContainer == null) {
			stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
			// The listener is attached before restoreState further down, so decorate views
			// re-added during the restore also get the touch-up handler.
			stickerContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
			// Each bringToFront puts a view above the ones raised before it. The sticker container
			// therefore ends up below the footer, flipper, header, decoration, context menu and
			// the two select overlays.
			findViewById(R.id.collage_footer_container).bringToFront();
			// Bring the view flipper to front the same way as footer container
			if (viewFlipper == null) {
				viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
			}
			if (viewFlipper != null) viewFlipper.bringToFront();

			View headerLayout = findViewById(R.id.collage_header);
			if (headerLayout != null) headerLayout.bringToFront();
			findViewById(R.id.rlt_collage_decoration).bringToFront();
			// Bring context menu to front
			if (contextMenu == null) {
				contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
			}
			if (contextMenu != null) contextMenu.bringToFront();
			// Bring select image overlays to front (initially invisible)
			selectSwapView = findViewById(R.id.select_image_swap);
			if (selectSwapView != null) {
				selectSwapView.bringToFront();
				selectSwapView.setVisibility(View.INVISIBLE);
			}
			selectFilterView = findViewById(R.id.select_image_filter);
			if (selectFilterView != null) {
				selectFilterView.bringToFront();
				selectFilterView.setVisibility(View.INVISIBLE);
			}
		}

		// Restore the saved stickers into the container
		if (stateSaver != null) {
			stateSaver.restoreState(activityContext, savedInstanceState, stickerContainer, fragmentContainerId, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Backup states and sticker information
		if (stateSaver != null) {
			stateSaver.saveState(outState, stickerContainer, null);
		}
		super.onSaveInstanceState(outState);
	}

	public void addShopFragment() {
		if (shopFragment == null) {
			// The existing fragment is looked up by tag first, so a recreated activity does not
			// add a second copy. The same tag is used when adding.
			shopFragment = (StickerFragment) p().a("ShopFragmentTab");
			if (shopFragment == null) {
				shopFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
				b.m.a.n fmTransaction = p().a();
				fmTransaction.a(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
				fmTransaction.b();
			}
		}
	}

	public final void cancelCollage() {

		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialogInterface, i) -> {
			// finish is deferred until the ad callback runs.
			AdUtils.runAfterAd(this, () -> finish());
		});
	}

	public void onEditStickerBtnClick(View view) {
		int i = view.getId();
		if (i == R.id.btn_sticker_eraser) {
			// Switch to eraser mode
			this.startEraser();
		} else if (i == R.id.btn_eraser_undo) {
			this.eraserView.undo();
		} else if (i == R.id.btn_eraser_redo) {
			this.eraserView.redo();
		} else if (i == R.id.btn_eraser_sticker_done) {
			this.finishEditing(true);
		} else if (i == R.id.btn_sticker_transparent) {
			this.editPanel.setVisibility(View.GONE);
			this.transparentLayout.setVisibility(View.VISIBLE);
			this.alphaSeekBar.setProgress(this.stickerView.getBitmapAlpha());
		} else if (i == R.id.btn_transparent_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.transparentLayout.setVisibility(View.GONE);
		} else if (i == R.id.btn_sticker_motion_blur) {
			this.editPanel.setVisibility(View.GONE);
			this.motionBlurLayout.setVisibility(View.VISIBLE);
			// Stored values are scaled by 10 for the bar, so a distance of 2.5 shows as 25. The
			// angle below uses the same scale.
			this.motionBlurDistanceSeekBar.setProgress((int) (this.stickerView.getMotionBlurDistance() * 10.0F));
			this.motionBlurDistanceSeekBar.setMax(50);
			this.motionBlurAngleSeekBar.setProgress((int) (this.stickerView.getMotionBlurAngle() * 10.0F));
		} else if (i == R.id.btn_motion_blur_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.motionBlurLayout.setVisibility(View.GONE);
		} else if (i == R.id.btn_sticker_blur) {
			this.editPanel.setVisibility(View.GONE);
			this.blurLayout.setVisibility(View.VISIBLE);
			this.blurSeekBar2.setProgress(AppUtils.blurToProgress(this.stickerView.getBlurSticker()));
		} else if (i == R.id.btn_blur_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.blurLayout.setVisibility(View.GONE);
		} else if (i == R.id.btn_sticker_focal_zoom) {
			this.editPanel.setVisibility(View.GONE);
			this.focalZoomLayout.setVisibility(View.VISIBLE);
			this.focalZoomHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
			this.focalZoomVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
		} else if (i == R.id.btn_focal_zoom_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.focalZoomLayout.setVisibility(View.GONE);
		}

	}

	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScannerConnection scanner;
		public String filePath;
		public String mimeType;

		public MediaScanner(Context context, File file, String type) {
			this.filePath = file.getAbsolutePath();
			// connect is asynchronous. The scan starts only in onMediaScannerConnected.
			this.scanner = new MediaScannerConnection(context, this);
			this.scanner.connect();
		}

		public void onMediaScannerConnected() {
			this.scanner.scanFile(this.filePath, this.mimeType);
		}

		public void onScanCompleted(String path, Uri uri) {
			// The connection is released once the single file has been scanned.
			this.scanner.disconnect();
		}
	}

	public void hideMirrorControls() {
		this.setMode(10, -1);
		this.viewFlipper.setDisplayedChild(9);
		this.setMirrorTool(-1);
	}

	public void confirmDeleteImage() {
		// The last image in the first cell group cannot be deleted, so a toast is shown instead of
		// the dialog.
		if (this.collageView.cellGroups.get(0).cells.length == 1) {
			Toast toast = Toast.makeText(this.context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
			toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		} else {
			b.b.k.b_2.a_2 builder = new b.b.k.b_2.a_2(this.context);
			builder.a(R.string.delete_image_message);
			builder.a(true);
			builder.b(this.getString(R.string.positive_dialog_button), new DeleteConfirmListener());
			builder.a(this.getString(R.string.negative_dialog_button), new NoOpClickListener());
			this.alertDialog = builder.a();
			this.alertDialog.show();
		}
	}

	public class DeleteConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			CollageArtActivity activity = CollageArtActivity.this;
			CollageView view = activity.collageView;
			int selected = view.selectedCell2;
			int size = activity.canvasSize;
			// The selected cell is removed using canvasSize for both width and height.
			CollageView.removeImage(view, selected, size, size);
			CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
		}
	}

	public class NoOpClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	public class SaveCollageTask extends BaseAsyncTask<Object, Object, Object> {
		public int action = 0;
		public String path = null;

		public SaveCollageTask() {
		}

		@Override
		public Object doInBackground(Object... params) {
			if (params != null) {
				// params[0] must be an Integer for this unboxing cast. With null params the action
				// stays 0.
				this.action = (int) params[0];
			}

			CollageArtActivity activity = CollageArtActivity.this;
			// This runs off the UI thread and reads collageView and the sizes directly from the
			// activity.
			this.path = CollageView.saveImage(activity.collageView, activity.canvasSize, activity.gestureHelper);
			return null;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.getLoadingDialog(CollageArtActivity.this).show();
		}

		@Override
		public void onPostExecute(Object result) {
			CollageArtActivity.getLoadingDialog(CollageArtActivity.this).dismiss();
			// Actions 0 and 4 both show the saved toast, and action 4 also closes the activity.
			if (this.action == 0 || this.action == 4) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(CollageArtActivity.this.context, String.format(CollageArtActivity.this.getString(R.string.save_image_message), new Object[]{CollageArtActivity.this.getString(R.string.directory)
				}), Toast.LENGTH_LONG);
				toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanner(CollageArtActivity.this.getApplicationContext(), new File(this.path), null);
				if (this.action == 4) {
					CollageArtActivity.this.finish();
				}
			} else if (this.action == 1) {
				super.onPostExecute(result);
				try {
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setFlags(268435456);
					intent.setType("image/jpeg");
					if (this.path != null) {
						// The share intent starts only when a path was produced. A failure to
						// start it is caught and reported with a toast.
						intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.path)));
						CollageArtActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					Toast notFoundToast = Toast.makeText(CollageArtActivity.this.context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
					notFoundToast.setGravity(17, notFoundToast.getXOffset() / 2, notFoundToast.getYOffset() / 2);
					notFoundToast.show();
				}
			} else if (this.action == 3) {
				AdUtils.runAfterAd(CollageArtActivity.this, new AdCallback() {
					@Override
					public void onComplete() {
						Intent intent = new Intent(CollageArtActivity.this.context, SaveAndShareActivity.class);
						if (SaveCollageTask.this.path != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", SaveCollageTask.this.path);
							intent.putExtras(bundle);
							// Request code 1543 is what onActivityResult has to match for the
							// SaveAndShareActivity result.
							CollageArtActivity.this.startActivityForResult(intent, 1543);
						}
					}
				});
			}

			// This scan runs for every action, so actions 0 and 4 scan the file twice.
			new MediaScanner(CollageArtActivity.this.getApplicationContext(), new File(this.path), null);
		}
	}

	// Keeps the drawings up to the current count and appends the active layer
	public final ArrayList<DrawingView> snapshotDrawings() {
		// drawingCount can be larger than canvasList, so it is clamped first to keep get(i) in
		// range. With 3 views and a count of 5, the loop copies 3, collageLayer is appended, and
		// the count becomes 4.
		if (this.drawingCount > this.canvasList.size()) {
			this.drawingCount = this.canvasList.size();
		}

		ArrayList<DrawingView> arrayList = new ArrayList<>();
		for (int i = 0; i < this.drawingCount; ++i) {
			arrayList.add(this.canvasList.get(i));
		}
		arrayList.add(arrayList.size(), this.collageLayer);
		// After the increment the count equals the size of the returned list.
		this.drawingCount++;
		return arrayList;
	}

	public class DrawingView extends View {
		public Bitmap cacheBitmap;
		public float lastX;
		public float lastY;
		public Path currentPath;
		public Paint bitmapPaint;
		public Paint outlinePaint;
		public Canvas cacheCanvas;
		public Path circlePath;
		public int xLeft;

		public int getxLeft() {
			return xLeft;
		}

		public void setxLeft(int xLeft) {
			this.xLeft = xLeft;
		}

		public DrawingView(Context context) {
			super(context);
			this.currentPath = new Path();
			this.bitmapPaint = new Paint(4);
			this.outlinePaint = new Paint();
			this.circlePath = new Path();
			this.outlinePaint.setAntiAlias(true);
			this.outlinePaint.setColor(-16776961);
			this.outlinePaint.setStyle(Paint.Style.STROKE);
			this.outlinePaint.setStrokeJoin(Paint.Join.MITER);
			this.outlinePaint.setStrokeWidth(4.0F);
		}

		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Each resize starts a blank bitmap, so strokes cached before the resize are not
			// carried over.
			this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.cacheCanvas = new Canvas(this.cacheBitmap);
		}

		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Cached strokes are drawn first, then the live path, then the outline ring on top.
			canvas.drawBitmap(this.cacheBitmap, 0.0F, 0.0F, this.bitmapPaint);
			canvas.drawPath(this.currentPath, CollageArtActivity.getPaint(CollageArtActivity.this));
			canvas.drawPath(this.circlePath, this.outlinePaint);
		}

		public void startStroke(float x, float y) {
			this.beginPath(x, y);
			this.invalidate();
		}

		public void continueStroke(float touchX, float touchY) {
			this.extendPath(touchX, touchY);
			this.invalidate();
		}

		public void endStroke(float x, float y) {
			this.commitPath();
			this.invalidate();
		}


		public final void extendPath(float touchX, float touchY) {
			// Moves under 4 px on both axes are ignored and lastX/lastY stay put, so small jitter
			// builds up until one axis reaches 4 px.
			float dx = Math.abs(touchX - lastX);
			float dy = Math.abs(touchY - lastY);
				if (dx >= 4.0F || dy >= 4.0F) {
					// The previous point is the control point and the midpoint is the end. From
					// (10,10) to (16,12) this draws a curve ending at (13,11), which smooths the
					// stroke.
					currentPath.quadTo(lastX, lastY, (touchX + lastX) / 2.0F, (touchY + lastY) / 2.0F);
					lastX = touchX;
					lastY = touchY;
					circlePath.reset();
					// The 30 px ring follows the last accepted point and is drawn on top in
					// onDraw.
					circlePath.addCircle(lastX, lastY, 30.0F, Path.Direction.CW);
				}

		}

		public final void beginPath(float x, float y) {
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		public final void commitPath() {
			// This closes the gap from the last midpoint to the last accepted point, so the stroke
			// ends where the finger last moved far enough.
			currentPath.lineTo(lastX, lastY);
			circlePath.reset();
			// cacheCanvas exists only after onSizeChanged. A stroke finished before the first
			// layout is dropped here and not cached.
			if (cacheCanvas != null) {
				cacheCanvas.drawPath(currentPath, CollageArtActivity.getPaint(CollageArtActivity.this));
			}
			// The path is cleared after caching so onDraw does not paint the same stroke a second
			// time.
			currentPath.reset();
		}
	}

	public final void resetDrawingViews() {
		this.collageLayer = new DrawingView(this);
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setColor(this.penColor);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeWidth(12.0F);
		// The product is cast to int, which truncates toward zero.
		this.paint.setAlpha((int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		Log.e("pentouch", " int " + (int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		this.canvasLayout.addView(this.collageLayer);
		ArrayList<DrawingView> drawingViewList = this.snapshotDrawings();
		// canvasList is cleared and refilled from the snapshot, so views past the old drawingCount
		// leave the list and collageLayer becomes its last entry.
		this.canvasList.clear();
		this.canvasList.addAll(drawingViewList);
	}

	public final void addDrawingView() {
		this.collageLayer = new DrawingView(this);
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setColor(this.penColor);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeWidth(12.0F);
		this.paint.setAlpha((int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		Log.e("pentouch", " int " + (int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		this.canvasLayout.addView(this.collageLayer);
		// The new layer goes at the end of the list, and the count is set to the full size. That
		// differs from resetDrawingViews, which first trims to the count.
		canvasList.add(this.collageLayer);
		this.drawingCount = canvasList.size();
	}

	public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

				@Override
				public void onTouchUp(DecorateItem decorateItem) {
					// Apply the collage clip matrix to the touched item
					Matrix clipMatrix = CollageArtActivity.this.getClipMatrix();
					// The clip matrix is applied only when one is available, and the item is left
					// unchanged otherwise.
					if (clipMatrix != null) {
						decorateItem.applyMatrix(clipMatrix);
					}

				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

}
