package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.flask.colorpicker.ColorPickerView;
import lib.collage.editor.adapter.ColorAdapter2;
import app.ui.editor.CropFragment;
import lib.collage.editor.model.ColorItem;
import lib.collage.editor.pattern.CollageImageHolder;
import lib.collage.editor.util.DialogUtils;
import lib.collage.editor.util.ScreenUtils;
import lib.collage.editor.view.sticker.BrushAsset;
import lib.collage.editor.view.sticker.CollageEditor;
import lib.collage.editor.view.sticker.EraserView;
import lib.collage.editor.view.sticker.StickerCallback;
import lib.collage.editor.view.sticker.StickerView;
import lib.decor.core.sticker.kit.config.CollageSettings;
import lib.decor.core.sticker.kit.io.bitmap.BrushBitmapLoader;
import lib.decor.core.sticker.kit.item.DecorateItem;
import lib.decor.core.sticker.kit.item.DecorateMatrix;
import d.d.a.j.b_2;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback,View.OnClickListener{
	/**
	 * Divides 9 in showBlurControls, where values of 0 or below are replaced by 1.
	 */
	public float borderScale=1.0f;
	 /**
	  * Static, so it is shared across every instance of this activity.
	  */
	 public static boolean flipState=false;

	public ImageView previewImage;
	public Bitmap[] bitmaps;
	public String[] labels;
	public View anchorView;
	public TextView titleView;
	public SeekBar opacitySeekBar;
	public Paint paint = new Paint();
	public FrameLayout canvasLayout;
	public ArrayList<DrawingView> canvasList = new ArrayList<>();
	public boolean dirty=false;
	public boolean flipEnabled=false;
	public FrameLayout stickerContainer;
	public int penColor;
	public Context context=this;
	public Animation animation;
	public Activity activity=this;
	public Button lockButton;

	public SeekBar blurSeekBar;


	public int layoutIndex;
	public int patternIndex;
	public int defaultBrushSize= 14;
	public int selectedPosition=-1;

	public ViewGroup rootLayout;


	public DialogInterface.OnClickListener confirmListener= new ConfirmClickListener();


	public CollageImageHolder backgroundPaint;
	public LinearLayout colorContainer;

	public LinearLayout bottomBar;
	public RecyclerView colorRecycler;
	public ColorAdapter2 colorAdapter;
	public ArrayList<ColorItem> itemList;
	public RecyclerView filterList;

	public LinearLayout outlineModeButton;
	public LinearLayout blurModeButton;
	public ImageButton backButton;
	public RecyclerView recyclerView;
	public LinearLayout eraserLayout;
	public EraserView eraserView;
	public ImageButton eraserCutButton;
	public SeekBar sizeSeekBar;
	public SeekBar brightnessSeekBar;
	public ImageButton eraseModeIndicator;
	public ImageButton blurButton;
	public boolean hasChanges=false,isFitMode=false;
	public int pendingUndoCount=0;
	public int collageMode=0;
	public int pendingMode;
	public LinearLayout eraserToolbar;

	public CollageView collageView;
	public CropFragment cropFragment;
	public Bitmap collageBitmap;
	public Bitmap overlayBitmap;




	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

		public String mimeType;
		public String filePath;
		public MediaScannerConnection scanner;

		public MediaScanner(Context context, File imageFile, String outgoingMimeType){
			filePath = imageFile.getAbsolutePath();
			// connect() returns before the service is bound, so the scan request waits for
			// onMediaScannerConnected. The connection is released once the scan completes.
			scanner = new MediaScannerConnection(context, this);
			scanner.connect();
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



	public class ResetClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
            CollageView collageView1 = CollageArtActivity.this.collageView;
            int padding = collageView1.selectedCell2;
			int size = CollageArtActivity.this.canvasSize;
			// selectedCell2 is passed as the padding, and canvasSize is used for both width and
			// height.
			CollageView.applyPadding(collageView1, padding, size, size);
			getUndoButton(CollageArtActivity.this).setSelected(false);

		}
	}


	public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener
	{

		@Override
		public void onChildViewAdded(View parent, View child)
		{
			// Every child added to the observed group is cast to DecorateView, so adding any other
			// view type there throws ClassCastException.
			DecorateView decorateView = (DecorateView) child;
			decorateView.setOnDecorateViewTouchUp(
					new DecorateView.TouchUpListener(){
						@Override
						public void onTouchUp(DecorateItem data)
						{
							// On touch-up the item data takes the current clip matrix. When there
							// is none, the data is left as it is.
							Matrix clipMatrix = CollageArtActivity.this.getClipMatrix();
							if (clipMatrix != null)
								data.applyClipMatrix(clipMatrix);
						}
					});
		}

		@Override
		public void onChildViewRemoved(View parent, View child)
		{
		}
	}

	public final void pauseStickers() {
		// Only StickerView children are paused. Other children are skipped.
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof StickerView) {
				((StickerView) view).pause();
			}
		}
	}


	public final void hideColorContainer() {
		// Looked up lazily on first use, then kept.
		if (colorContainer == null) {
			colorContainer = (LinearLayout) findViewById(R.id.color_container);
		}
		colorContainer.setVisibility(View.INVISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}

	public final void initPenControls() {
		anchorView = findViewById(R.id.view_transparent);
		findViewById(R.id.btn_ok_pent);
		titleView = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
		previewImage = (ImageView) findViewById(R.id.img_point_pent);
		opacitySeekBar = (SeekBar) findViewById(R.id.seek_bar);
		opacitySeekBar.setMax(100);
		opacitySeekBar.setProgress(100);
		titleView.setText(String.valueOf(100));
		labels = getResources().getStringArray(R.array.list_colors_pen);
		itemList = new ArrayList<>();

		for (int i1 = 0; i1 < labels.length; i1++) {
			ColorItem colorItem = new ColorItem(labels[i1], false);
			itemList.add(i1, colorItem);
		}
		// The preview starts with the first palette color, so list_colors_pen must hold at least
		// one entry.
		previewImage.setColorFilter(Color.parseColor(itemList.get(0).getColorCode()));
        // The span count is how many items fit across the screen, rounded down. For example, 1080
        // / 120 = 9.
        int size = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        filterList = (RecyclerView) findViewById(R.id.list_color);
		colorAdapter = new ColorAdapter2(itemList, this, position -> {
			// Negative positions are ignored and leave the pen color unchanged.
			if (position >= 0) {
				penColor = Color.parseColor(itemList.get(position).getColorCode());
				paint.setColor(penColor);
				previewImage.setColorFilter(penColor);
				stickerContainer.requestLayout();
			}
		});
		colorAdapter.setOnPickColorListener(() -> {
			showColorPickerDialog();
		});
		LinearLayoutManager manager = new GridLayoutManager(this, size);
		// 1 is the vertical orientation.
		manager.setOrientation(1);
		filterList.setLayoutManager(manager);
		filterList.setAdapter(colorAdapter);
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0..100 becomes alpha 0..1, so 40 gives 0.4.
				getPreviewImage(CollageArtActivity.this).setAlpha(((float) progress) / 100.0f);
				getTitleView(CollageArtActivity.this).setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getPreviewImage(CollageArtActivity.this).setAlpha(((float) seekBar.getProgress()) / 100.0f);
				getTitleView(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
			}
		});
	}

	public final void setupModeButtons() {
		backButton.setOnClickListener(view -> onBackPressed());
		eraserLayout.setOnClickListener(view -> {
			// Each mode button sets the eraser mode (2, 3 or 4) when an eraser exists, and either
			// way selects exactly one of the three indicator buttons.
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(2);
			}
			CollageArtActivity.this.eraseModeIndicator.setSelected(true);
			CollageArtActivity.this.blurButton.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(false);
		});
		blurModeButton.setOnClickListener(view -> {
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(3);
			}
			CollageArtActivity.this.eraseModeIndicator.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(false);
			CollageArtActivity.this.blurButton.setSelected(true);
		});
		outlineModeButton.setOnClickListener(view -> {
			CollageArtActivity.this.eraseModeIndicator.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(true);
			CollageArtActivity.this.blurButton.setSelected(false);
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(4);
			}
		});
	}


	public final void setupEraserSeekBars() {
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
					// Eraser size runs linearly from 0 to a fifth of the active sticker's bitmap
					// width, using integer division. For example, width 1000 and progress 50 give
					// 200 * 50 / 100 = 100. An active sticker with a bitmap is required here.
					CollageArtActivity.getEraserView(CollageArtActivity.this).setSizeEraser((int) progressToValue(progress, 0.0f, (float) (getActiveSticker(CollageArtActivity.this).bitmap.getWidth() / 5)));
					getSizeLabel(CollageArtActivity.this).setText("" + progress);
					getCircleSizePaint(CollageArtActivity.this).setSize(progress);
					// The size is stored under "sizeEraserSticker" and the hardness below under
					// "hardnessEraser". Both are stored only when an eraser view exists.
					DialogUtils.putInt(CollageArtActivity.this, "sizeEraserSticker", progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The preview circle starts from the eraser's current hardness and size.
				if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
					getCircleSizePaint(CollageArtActivity.this).setShow(true);
					getCircleSizePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
					getCircleSizePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The preview is hidden on release even when no eraser view exists.
				getCircleSizePaint(CollageArtActivity.this).setShow(false);
			}
		});
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
					CollageArtActivity.getEraserView(CollageArtActivity.this).setHardnessEraser(progress);
					getHardnessLabel(CollageArtActivity.this).setText("" + progress);
					getCircleSizePaint(CollageArtActivity.this).setHardness(progress);
					DialogUtils.putInt(CollageArtActivity.this, "hardnessEraser", progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (CollageArtActivity.getEraserView(CollageArtActivity.this) != null) {
					getCircleSizePaint(CollageArtActivity.this).setShow(true);
					getCircleSizePaint(CollageArtActivity.this).setHardness(CollageArtActivity.getEraserView(CollageArtActivity.this).getHardness());
					getCircleSizePaint(CollageArtActivity.this).setSize(CollageArtActivity.getEraserView(CollageArtActivity.this).getSizeEraser());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				getCircleSizePaint(CollageArtActivity.this).setShow(false);
			}
		});
	}

	public void initImagePicker() {
		if (colorRecycler == null) {
			colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
			LinearLayoutManager manager = new LinearLayoutManager(context);
			// 0 is the horizontal orientation. The layout manager is set only the first time.
			manager.setOrientation(0);
			colorRecycler.setLayoutManager(manager);
		}
		bottomBar = (LinearLayout) findViewById(R.id.pattern_container);
		backgroundPaint = new CollageImageHolder(this,new GestureListener(), bottomBar,colorContainer,colorRecycler,getResources().getColor(R.color.bg_main4),patternIndex);
		backgroundPaint.init(CollageArtActivity.this,getResources().getColor(R.color.bg_main4),patternIndex);
	}


	// Re-adds the next drawing view that undoItem took off the canvas.
	public final void redoItem() {
		// pendingUndoCount is the number of redo steps left. It drops by one per call even when
		// collageMode has already reached the end of canvasList and nothing is re-added.
		if (pendingUndoCount > 0) {
			// A negative count is reset to 0 so that canvasList.get is never called with a
			// negative index.
			if (collageMode < 0) {
				collageMode = 0;
			}
			if (collageMode < canvasList.size()) {
				canvasLayout.addView(canvasList.get(collageMode));
				canvasLayout.invalidate();
				collageMode++;
			}
			pendingUndoCount--;
		}
	}

	public void updateLockIcon() {
		// flipState is static, so the lock state is shared by every instance. While locked, the
		// fit button is hidden.
		if (flipState){
			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
			findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
		}
		else{
			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
			findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
		}
	}

	public final void hideContextButtons() {
		findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
		findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
		lockButton.setVisibility(View.GONE);
	}

	public final void showBlurControls() {
		findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
		findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
		View blur=findViewById(R.id.button_collage_blur);
		blur.setVisibility(View.VISIBLE);
		findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
		findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
		findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);

		if (!hasChanges)
			findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);


		// The default 45 is written both to the view and to blurSeekBar so the slider matches.
		// Both steps are skipped once hasChanges is set.
		if(!hasChanges) {
			CollageView collageView1 = collageView;
			CollageView.applyMatrix(collageView1, 0, collageView1.animMatrix, 45, false);

			if(blurSeekBar!=null)
				blurSeekBar.setProgress(45);
		}

		collageView.setCellPadding(defaultBrushSize, false);
		if(isFitMode)
			setToolVisible(0);
		else if(!hasChanges)
			setToolVisible(3);

		// A non-positive scale would divide 9 by zero or turn the border width negative, so it
		// falls back to 1.
		if(borderScale<=0)
			borderScale=1.0f;

		// For example, borderScale 1.5 gives a width of 6.0. This is a static setting, so it
		// reaches every reader of CollageSettings.
		CollageSettings.borderWidth=9.0f/borderScale;
	}

	public final void resumeStickers() {
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof StickerView) {
				((StickerView) view).resume();
			}
		}
	}

	public void showColorPickerDialog() {
		b_2 colorPickerDialogBuilder = b_2.a(this);
		colorPickerDialogBuilder.a("Choose color");
		colorPickerDialogBuilder.b(-1);
		colorPickerDialogBuilder.a(ColorPickerView.WHEEL_TYPE.FLOWER);
		colorPickerDialogBuilder.a(12);
		colorPickerDialogBuilder.a(selectedColor -> {});
		// OK applies the picked color the same way a palette tap does. Live selection and Cancel
		// change nothing.
		colorPickerDialogBuilder.a("OK", (dialog, selectedColor, allColors) -> {
			penColor = selectedColor;
			paint.setColor(selectedColor);
			previewImage.setColorFilter(selectedColor);
			stickerContainer.requestLayout();
		});

		colorPickerDialogBuilder.a("Cancel", (dialog, which) -> {});
		colorPickerDialogBuilder.b().show();
	}

	// Takes the last added drawing view off the canvas so redoItem can restore it.
	public final void undoItem() {
		// collageMode counts how many entries of canvasList are currently on the canvas, so it is
		// clamped to the list size first; with 3 views and collageMode 5, the next undo removes
		// index 2.
		if (collageMode > canvasList.size()) {
			collageMode = canvasList.size();
		}
		int temp = collageMode;
		if (temp > 0) {
			collageMode--;
			canvasLayout.removeView(canvasList.get(collageMode));
			canvasLayout.invalidate();
			pendingUndoCount++;
		}
	}

	/**
	 * Maps a 0..100 progress linearly onto start..end. For example, progress 25 from 10 to 50
	 * gives 40 * 25 / 100 + 10 = 20. Values outside 0..100 extrapolate past the ends.
	 */
	public float progressToValue(int progress, float start, float end) {
		return ((end - start) * progress / 100.0f) + start;
	}

	public int getPhotoCount(Bundle extras) {
		long[] ids = extras.getLongArray("photo_id_list");
		// Without the extra the count is 1, but an empty array gives 0.
		if (ids == null) {
			return 1;
		}
		return ids.length;
	}

	public void setMode(int mode, int defaultMode) {
		// Mode 10 clears the pending mode to -1. Every other mode stores defaultMode, not the mode
		// itself.
		pendingMode = mode == 10 ? -1 : defaultMode;
		setToolVisible(mode);
	}

	public void showCropFragment(Bitmap bitmap) {
		FrameLayout frameFragmentContainer = (FrameLayout) findViewById(R.id.crop_fragment_container);
		// Raised above its siblings so the crop screen draws over the collage.
		frameFragmentContainer.bringToFront();
		// The fragment is looked up by tag first, so a repeat call reuses it instead of adding a
		// duplicate. A reused fragment gets the new callback and bitmap, but not the intent
		// extras.
		cropFragment = (CropFragment) p().a("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCallback(stickerListener);
			cropFragment.setBitmap(bitmap);
			cropFragment.m(getIntent().getExtras());
			b.m.a.n transaction = p().a();
			transaction.a(R.id.crop_fragment_container, cropFragment, "crop_fragment");
			transaction.b();
			return;
		}
		cropFragment.setCallback(stickerListener);
		cropFragment.setBitmap(bitmap);
	}

	public void applyMatrixToStickers(Matrix matrix) {
		if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
			int childCount = stickerContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (stickerContainer.getChildAt(i) instanceof DecorateView) {
					DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
					DecorateItem data = decorateView.getData();
					DecorateMatrix oldViewMatrix = data.getSavedMatrix();
					// Stickers with no saved matrix are left untouched. Each other one is reset to
					// its saved matrix, then set to a copy of its data matrix with the given
					// matrix applied after it.
					if (oldViewMatrix != null) {
						decorateView.setMatrix(oldViewMatrix);
						DecorateMatrix oldMatrix = new DecorateMatrix(data.getMatrix());
						oldMatrix.postConcat(matrix);
						decorateView.setMatrix(oldMatrix);
						decorateView.postInvalidate();
					}
				}
			}
		}
	}

	@Override
	public void onStickerAdded(BrushAsset decorateAsset, int tabIndex)
	{
		// The delete and zoom icons are decoded once and shared by every sticker view created
		// afterwards.
		if (collageBitmap == null) {
			collageBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
		}
		if (overlayBitmap == null) {
			overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
		}
		StickerView cropView;
		// Type 0 loads from assets and type 2 from a file. Any other type returns without adding a
		// view.
		if (decorateAsset.getType() == 0) {
			Bitmap brushBitmap = BrushBitmapLoader.loadFromAssets(this, decorateAsset.assetPath, -1);
			if (brushBitmap == null) {
				// On a load failure only a toast is shown, and nothing is added to the container.
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			cropView =
					new StickerView(activity, brushBitmap, null, collageBitmap, overlayBitmap, decorateAsset.assetPath, null);
		} else {
			if (decorateAsset.getType() != 2) {
				return;
			}
			Bitmap textBitmap = BrushBitmapLoader.loadFromFile(decorateAsset.filePath, -1);
			if (textBitmap == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			cropView =
					new StickerView(activity, textBitmap, null, collageBitmap, overlayBitmap, decorateAsset.sourcePath,
							decorateAsset.filePath);
		}
		// Listeners are attached before the view joins the container. fitSticker runs only once
		// the view is in it.
		cropView.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
		cropView.setStickerViewEditModeListener(stickerEventListener);
		stickerContainer.addView(cropView);
		fitSticker(cropView);
	}
}
