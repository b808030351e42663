package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BrushAdapter;
import app.adapter.PatternAdapter;
import app.history.StateSaver;
import app.sticker.BrushAsset;
import app.sticker.CollageEditor;
import app.sticker.EraserView;
import app.sticker.StickerCallback;
import app.sticker.StickerView;
import app.ui.editor.BlurFragment;
import app.ui.editor.FilterFragment;
import app.ui.editor.GlitchFragment;
import app.util.AppUtils;
import app.util.MatrixFactory;
import app.util.ScreenUtils;
import b.m.a.n;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.textsticker.DecorateView;
import photokit.decor.DecorateItem;
import photokit.decor.DecorateMatrix;
import photokit.model.CollageTemplateItem;
import photokit.model.io.BrushBitmapLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(value = 13)
public class FrameEditorActivity extends b.m.a.c_2 implements StickerCallback {
	public b.m.a.c_2 hostActivity = this;

	public Context appContext = this;

	public BlurEraserView canvasView;

	public FrameLayout stickerContainer;

	public StickerView stickerView;

	public StickerView currentSticker;

	public LinearLayout stickerToolsLayout;

	public boolean hasCutout;

	public boolean hasStickerAdded = false;

	public RelativeLayout canvasContainer;

	public HorizontalScrollView toolScrollView;

	public LinearLayout bottomBar;

	public Bitmap originalBitmap;

	public Bitmap originalBitmap2;

	/**
	 * showBlurFragment uses originalBitmap only when this is 0 or 2.
	 */
	public int bitmapSource = 2;

	public TextView primaryTextView;

	public TextView pipTextView;

	public CollageEditor colorPicker;

	public GlitchFragment brushController;

	public FilterFragment overlayFragment;

	public LinearLayout blendPanel;

	public Matrix transformMatrix = new Matrix();

	public Matrix savedMatrix = new Matrix();

	public Matrix imageMatrix2;

	public int canvasWidth = 0;

	public int canvasWidth2;

	/**
	 * -1 means no background bitmaps are set; otherwise this holds the clamped index from
	 * setCurrentBitmaps.
	 */
	public int blurLevel = -1;

	public Button[] toolButtons;

	public Bitmap resultBitmap;

	public Bitmap previewBitmap;

	public ViewFlipper toolFlipper;

	public ImageView backFrameOverlayButton;

	public int containerId = R.id.pip_text_view_fragment_container;

	public Animation fadeOutAnimation;

	public StateSaver historyManager;

	public int opacityValue = 255;

	public Bitmap deleteIcon;

	public Bitmap overlayBitmap;

	public EraserView eraserView;

	public FrameLayout blendContainer;

	public RecyclerView effectRecyclerView;

	public RecyclerView patternRecycler;

	public PatternAdapter layerAdapter;

	public List<String> fileNames = new ArrayList<>();

	public BrushAdapter frameAdapter;

	public LinearLayoutManager overlayLayoutManager;

	public String[] fontNames;

	public boolean autoSave = true;

	public String currentStickerName;

	public SeekBar motionBlurAngleBar;

	public SeekBar focalZoomHorizontalBar;

	public SeekBar focalZoomVerticalBar;

	public List<BrushAsset> blurStickers = new ArrayList<>();

	public List<BrushAsset> assetFrames = new ArrayList<>();

	public int lastSelectedIndex = -1;

	public LinearLayout blurLayout;

	public BlurFragment blurFragment2;

	public CollageTemplateItem blurParams;

	public LinearLayout alphaLayout;

	public RelativeLayout blendOptionsLayout;

	public LinearLayout blenderLayout;

	public boolean hasChanges;

	public int actionShare = 5;

	public int actionOpen = 3;

	/**
	 * Applies the same margins to all five bottom panels.
	 */
	public final void setBottomViewMargins(int left, int top, int right, int bottom) {
		setViewMargins(stickerToolsLayout, left, top, right, bottom);
		setViewMargins(blendPanel, left, top, right, bottom);
		setViewMargins(alphaLayout, left, top, right, bottom);
		setViewMargins(blurLayout, left, top, right, bottom);
		setViewMargins(blenderLayout, left, top, right, bottom);
	}

	/**
	 * A negative index is stored as 0. The previous bitmaps are recycled and replaced only when
	 * both new bitmaps are non-null. Recycled bitmaps can no longer be drawn, so nothing else may
	 * still hold them. If either new bitmap is null, both fields are cleared without recycling and
	 * blurLevel returns to -1.
	 */
	public final void setCurrentBitmaps(int index, Bitmap newBitmap, Bitmap newPreview) {
		if (index < 0) {
			index = 0;
		}
		if (newBitmap != null && newPreview != null) {
			blurLevel = index;
			if (resultBitmap != null) {
				resultBitmap.recycle();
			}
			resultBitmap = newBitmap;
			if (previewBitmap != null) {
				previewBitmap.recycle();
			}
			previewBitmap = newPreview;
			if (canvasView != null) {
				canvasView.refreshBitmaps();
				canvasView.invalidate();
			}
			AppUtils.notifyChanged(appContext);
		} else {
			resultBitmap = null;
			previewBitmap = null;
			blurLevel = -1;
			if (canvasView != null) {
				canvasView.refreshBitmaps();
				canvasView.invalidate();
			}
		}
	}

	/**
	 * Wraps bitmap as a type 3 asset, which addSticker treats as carrying its own bitmap. When
	 * hasCutout is set, every sticker ends up deselected.
	 */
	public final void addStickerFromBitmap(Bitmap bitmap, boolean reset) {
		BrushAsset asset = new BrushAsset();
		asset.setBitmap(bitmap);
		asset.setType(3);
		addSticker(asset, 0);
		if (reset) {
			currentSticker.resetState();
			noOp();
		}
		if (hasCutout) {
			deselectAllStickers();
		}
	}

	public void applyMatrixToStickers(Matrix matrix) {
		if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
			int childCount = stickerContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// Every child of stickerContainer must be a DecorateView, or this cast throws
				// ClassCastException.
				DecorateView childAt = (DecorateView) stickerContainer.getChildAt(i);
				DecorateItem pipData = childAt.getData();
				DecorateMatrix savedPipMatrix = pipData.getSavedMatrix();
				// Children without a saved matrix keep their current transform.
				if (savedPipMatrix != null) {
					childAt.setMatrix(savedPipMatrix);
					DecorateMatrix pipMatrix = new DecorateMatrix(pipData.getBaseMatrix());
					// postConcat applies transformMatrix after the base matrix, so the shared
					// transform acts on top of each item's own placement.
					pipMatrix.postConcat(transformMatrix);
					childAt.setMatrix(pipMatrix);
					childAt.postInvalidate();
				}
			}
		}
	}

	public final void initViews(Bundle bundle) {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
		ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
		// -1 is MATCH_PARENT.
		layoutParams.height = ScreenUtils.getContainerHeight();
		layoutParams.width = -1;
		frameLayout.setLayoutParams(layoutParams);
		toolFlipper.bringToFront();
		findViewById(R.id.rlt_pip_decoration_line).bringToFront();
		toolScrollView = (HorizontalScrollView) findViewById(R.id.pip_footer);
		// The height is zero until the first layout pass. It is read in a global layout callback
		// that removes itself, so it runs only once.
		toolScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; earlier versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    FrameEditorActivity.getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    FrameEditorActivity.getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FrameEditorActivity activity = FrameEditorActivity.this;
                FrameEditorActivity.setPendingPosition(activity, FrameEditorActivity.getToolScrollView(activity).getHeight());
            }
        });
		toolScrollView.bringToFront();
		findViewById(R.id.pip_header).bringToFront();
		findViewById(R.id.rlt_collage_decoration).bringToFront();
		// Text tool fragment container
		findViewById(containerId).bringToFront();
		historyManager = new StateSaver();
		colorPicker = new CollageEditor();
		// State is restored only when the activity is recreated with a saved bundle.
		if (bundle != null) {
			if (historyManager != null) {
				historyManager.restoreState(hostActivity, stickerContainer, containerId);
			}
			if (colorPicker != null) {
				colorPicker.restoreState(hostActivity, stickerContainer);
			}
		}

		bottomBar = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
		primaryTextView = (TextView) findViewById(R.id.txt_frame_transparent_frame);
		SeekBar leftSeekbar = (SeekBar) findViewById(R.id.skb_pip_foreground);
		leftSeekbar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, leftSeekbar);
		SeekBar rightSeekbar = (SeekBar) findViewById(R.id.skb_pip_background);
		rightSeekbar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, rightSeekbar);
		// Blur
		SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, blurSeekBar);
		TextView blurSeekBarText = (TextView) findViewById(R.id.pip_blur_text_view);
		blurParams = new CollageTemplateItem();
		Thread t = new Thread(() -> {
			setupShopFragment();
			showFullFragment();
		});
		t.start();

		setupFrameRecycler();
		updateStickerButtonVisibility();
	}

	public final void setViewMargins(View view, int left, int top, int right, int bottom) {
		// Views whose layout params do not support margins are left unchanged. requestLayout makes
		// the new margins take effect.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	public final void setFlipperAnimations(Animation inAnimation, Animation outAnimation) {
		toolFlipper.setInAnimation(inAnimation);
		toolFlipper.setOutAnimation(outAnimation);
	}

	@Override
	public void addSticker(BrushAsset brushAsset, int dragDrop) {
		// The delete and zoom handle bitmaps are decoded once and shared by every sticker.
		if (deleteIcon == null) {
			deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
		}
		if (overlayBitmap == null) {
			overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
		}
		StickerView stickerView2;
		// Type 0 is loaded from assets, type 2 from a file, any other type carries its own bitmap
		if (brushAsset.getType() == 0) {
			Bitmap decodeBitmapFromAsset = BrushBitmapLoader.decodeAsset(this, brushAsset.assetPath, -1);
			if (decodeBitmapFromAsset == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			} else {
				stickerView2 = new StickerView(this, decodeBitmapFromAsset, null, deleteIcon, overlayBitmap, brushAsset.tag, null);
				currentSticker = stickerView2;
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				selectSticker(currentSticker);
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			}
		} else if (brushAsset.getType() == 2) {
			Bitmap decodeBitmapFromResource = BrushBitmapLoader.decodeFile(brushAsset.filePath, -1);
			if (decodeBitmapFromResource != null) {
				currentSticker = new StickerView(this, decodeBitmapFromResource, null, deleteIcon, overlayBitmap, brushAsset.tag, brushAsset.filePath);
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				// File stickers are not selected when canvasWidth2 is -1 or -2, but they are still
				// added and fitted.
				if (canvasWidth2 != -1 && canvasWidth2 != -2) {
					selectSticker(currentSticker);
				}
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			} else {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			}
		} else {
			Bitmap decodeBitmapFromResource2 = brushAsset.getBitmap();
			if (decodeBitmapFromResource2 == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			} else {
				stickerView2 = new StickerView(this, decodeBitmapFromResource2, null, deleteIcon, overlayBitmap, brushAsset.tag, null);
				currentSticker = stickerView2;
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				selectSticker(currentSticker);
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			}
		}
		// This flag is set and the header shown even when decoding failed and no sticker was
		// added.
		hasStickerAdded = true;
		showStickerHeader();
	}

	/**
	 * Clears the selection flag on every StickerView child and skips other view types, then
	 * selects view. The view does not need to be in the container yet.
	 */
	public void selectSticker(StickerView view) {
		if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				View childAt = stickerContainer.getChildAt(i);
				if (childAt != null && (childAt instanceof StickerView)) {
					StickerView stickerView3 = (StickerView) childAt;
					stickerView3.setViewSelected(false);
				}
			}
		}
		view.setViewSelected(true);
	}

	@Override
	public void onStickerItem(BrushAsset brushAsset, int dragDrop) {
	}

	public void showPermissionDialog(final j.a.b_2 permissionRequest) {
		new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                permissionRequest.a();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog2, int which) {
                permissionRequest.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
    }

	public void showBlurFragment(String tag, Bitmap roundBitmap, Bitmap bitmapAfter) {
		((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
		// Looked up by tag so an existing fragment is reused instead of being added a second time.
		blurFragment2 = (BlurFragment) p().a("blur_fragment");
		if (blurFragment2 == null) {
			blurFragment2 = BlurFragment.newInstance(tag);
			blurFragment2.setListener(blurStickerListener);
			// For the eraser sticker the generic listener set above is replaced. The result goes
			// back to the pending sticker, and the fragment removes itself on both result and
			// close.
			if (tag.equalsIgnoreCase("eraser_sticker")) {
				blurFragment2.setSticker(stickerView);
				blurFragment2.setOffset(canvasView.getOffsetX(), canvasView.getOffsetY());
				blurFragment2.setListener(new BlurFragment.Listener() {
					@Override
					public void onBitmapResult(Bitmap bitmap) {
						FrameEditorActivity.setNightMode(FrameEditorActivity.this, false);
						FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);
						FrameEditorActivity.getBlurTextController(FrameEditorActivity.this).setBitmap((Bitmap) null);
						n fragmentTransaction = FrameEditorActivity.this.p().a();
						fragmentTransaction.d(FrameEditorActivity.getBlurTextController(FrameEditorActivity.this));
						fragmentTransaction.a();
					}

					@Override
					public void onClose(boolean fromGallery) {
						FrameEditorActivity.getBlurTextController(FrameEditorActivity.this).setBitmap((Bitmap) null);
						n fragmentTransaction = FrameEditorActivity.this.p().a();
						fragmentTransaction.d(FrameEditorActivity.getBlurTextController(FrameEditorActivity.this));
						fragmentTransaction.a();
					}
				});
			}
			if (bitmapAfter != null) {
				blurFragment2.setAfterBitmap(bitmapAfter);
			}
			blurFragment2.setBitmap(roundBitmap);
			n ft = p().a();
			ft.a(R.id.blur_fragment_container, blurFragment2, "blur_fragment");
			ft.b();
		} else {
			blurFragment2.setListener(blurStickerListener);
			// The existing fragment gets originalBitmap only when it is present, not recycled, and
			// bitmapSource is 0 or 2. In every other case it falls back to originalBitmap2.
			if (originalBitmap == null || originalBitmap.isRecycled() || (bitmapSource != 0 && bitmapSource != 2)) {
				blurFragment2.setBitmap(originalBitmap2);
			} else {
				blurFragment2.setBitmap(originalBitmap);
			}
		}
	}

	public final void setupPatternList(List<BrushAsset> list, boolean addIconEnabled) {
		LinearLayout patternLayout = (LinearLayout) findViewById(R.id.pattern_container);
		int patternLayoutView = addIconEnabled ? R.layout.item_frame_03 : R.layout.item_frame_02;
		this.layerAdapter = new PatternAdapter(list, this.hostActivity, addIconEnabled, patternLayoutView);
		if (addIconEnabled) {
			this.layerAdapter.setFolderNames(this.fileNames);
		}
		// At folder level, position indexes fileNames, so fileNames must match list one to one.
		// Choosing a folder rebuilds this list at item level with addIconEnabled false.
		this.layerAdapter.setOnItemClickListener((BrushAdapter.OnItemClickListener) (asset, position) -> {
            if (addIconEnabled) {
                FrameEditorActivity.this.blurStickers = FrameEditorActivity.this.loadStickersFrom(FrameEditorActivity.this.fileNames.get(position), asset.getType());
                FrameEditorActivity.this.setupPatternList(FrameEditorActivity.this.blurStickers, false);
            } else {
                FrameEditorActivity.this.applyFrameItem(asset, position);
            }

        });
		this.layerAdapter.setOnSelectionChangeListener((PatternAdapter.OnSelectionChangeListener) (oldPosition, newPosition) -> {
            // Either holder may be null. Only a holder that exists has its indicator changed.
            PatternAdapter.ViewHolder holder = (PatternAdapter.ViewHolder) FrameEditorActivity.this.patternRecycler.c(oldPosition);

            if (holder != null) {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
            }

            holder = (PatternAdapter.ViewHolder) FrameEditorActivity.this.patternRecycler.c(newPosition);
            if (holder != null) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            }

        });
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
		linearLayoutManager.j(0);
		LayoutAnimationController fallDown = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		if (!addIconEnabled) {
			// 8 is View.GONE; the add button stays visible only at folder level.
			findViewById(R.id.btnAddBackground).setVisibility(8);
		}
		this.patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
		this.patternRecycler.setLayoutManager(linearLayoutManager);
		this.patternRecycler.setLayoutAnimation(fallDown);
		this.patternRecycler.setAdapter(this.layerAdapter);
		this.patternRecycler.setItemAnimator(new b.s.c.c_2());
	}

	public final void setTransparentMode(boolean transparent) {
		TextView textView;
		int textId;
		if (transparent) {
			// 8 is GONE and 0 is VISIBLE. The blender button is hidden in transparent mode and is
			// not shown again here when leaving it.
			findViewById(R.id.button_pip_blender).setVisibility(8);
			bottomBar.setVisibility(8);
			textView = primaryTextView;
			textId = R.string.transparent_photo;
		} else {
			bottomBar.setVisibility(0);
			textView = primaryTextView;
			textId = R.string.transparent_frame;
		}
		textView.setText(getString(textId));
	}

	public final List<BrushAsset> loadFrameAssets() {
		backFrameOverlayButton.setVisibility(8);
		List<BrushAsset> frameList = new ArrayList<>();
		try {
			fontNames = getAssets().list("frames");
			if (fontNames != null && fontNames.length > 0) {
				for (int i = 0; i < fontNames.length; i++) {
					String[] imageNames;
					try {
						imageNames = getAssets().list("frames/" + fontNames[i]);
						// Only the first file of each frame folder becomes a thumbnail. An empty
						// folder makes imageNames[0] throw, which the inner IOException catch does
						// not handle. The outer catch then ends the whole loop, so later folders
						// are dropped and only the items gathered so far are returned.
						BrushAsset bgThumbRes = new BrushAsset(-1, "frames/" + fontNames[i] + "/" + imageNames[0]);
						bgThumbRes.setType(3);
						frameList.add(bgThumbRes);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return frameList;
	}

	public final String findCutAsset(String name) {
		try {
			// Returns the first name in "cut" that passes isValidAsset and contains name, so an
			// empty name matches the first valid entry. Returns null when nothing matches or the
			// listing fails.
			String[] pairs = getAssets().list("cut");
			for (int i = 0; i < pairs.length; i++) {
				if (AppUtils.isValidAsset(pairs[i]) && pairs[i].contains(name)) {
					return pairs[i];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void setFrameBitmapFromResource(int position, int inBitmapResId) {
		if (frameAdapter != null) {
			frameAdapter.setSelectedPosition(position);
		}
		// decodeResource gives null for a resource it cannot decode, which leads to the
		// transparent path in setBackgroundBitmap.
		setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), inBitmapResId), position);
	}

	public final void applyBlendBitmap(Bitmap bitmap) {
		setEditBitmaps(bitmap);
		if (overlayFragment != null) {
			overlayFragment.setSourceBitmap(originalBitmap2);
			// Params are applied only when either level is non-zero; the selection is restored
			// either way.
			if (blurParams.primaryLevel != 0 || blurParams.secondaryLevel != 0) {
				overlayFragment.applyParams(blurParams);
			}
			overlayFragment.setSelection(lastSelectedIndex, blurParams);
		}
		// The new canvas view goes in at child index 0 so it stays under every other child of
		// canvasContainer. -2 is WRAP_CONTENT, and rule 13 with -1 centres the view in its parent.
		canvasContainer.removeView(canvasView);
		canvasView = new BlurEraserView(hostActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		layoutParams.addRule(13, -1);
		// opacityValue is a paint alpha from 0 to 255, where 255 is opaque.
		canvasView.paint.setAlpha(opacityValue);
		canvasContainer.addView(canvasView, 0, layoutParams);
		loadStickerBitmap();
	}

	public final void setBackgroundBitmap(Bitmap bitmap, int position) {
		if (bitmap == null) {
			// A null bitmap clears both bitmaps and switches to transparent mode.
			setCurrentBitmaps(position, (Bitmap) null, (Bitmap) null);
			setTransparentMode(true);
			loadStickerBitmap();
		} else {
			setCurrentBitmaps(position, bitmap, createBlackBitmap(bitmap));
			setTransparentMode(false);
			addWatermark(bitmap);
		}
	}

	public final void fitStickerMatrix(StickerView stickerView3) {
		Matrix matrix = MatrixFactory.createFitMatrix(stickerView3.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		// The bitmap centre is mapped through the fit matrix so the 0.4 scale shrinks the sticker
		// about that point. A sticker fitted to 1000 px wide ends up 400 px wide with the same
		// centre.
		float[] mappedPoint = {stickerView3.getSavedStickerBitmap().getWidth() / 2.0f, stickerView3.getSavedStickerBitmap().getHeight() / 2.0f};
		matrix.mapPoints(mappedPoint);
		matrix.postScale(0.4f, 0.4f, mappedPoint[0], mappedPoint[1]);
		stickerView3.setMatix(matrix);
	}

	public final void setupOverlayList(List<BrushAsset> overlaysList, boolean addIconEnabled) {
		LinearLayout patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
		frameAdapter = new BrushAdapter(overlaysList, this, R.layout.item_overlay_pattern);
		frameAdapter.setShowSelection(true);
		frameAdapter.setShowDownloadIcon(false);
		frameAdapter.setShowBorder(true);
		frameAdapter.setShowLockIcon(false);
		frameAdapter.setOnItemClickListener((asset, position) -> {
            if (addIconEnabled) {
                // fontNames[position] assumes one list item per frame folder, in the order
                // loadFrameAssets built them.
                assetFrames = loadFramesFromAssets(fontNames[position]);
                setupOverlayList(assetFrames, false);
            } else {
                applyAssetFrame(asset, position);
            }
        });
		LayoutAnimationController fallDown = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		effectRecyclerView = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
		effectRecyclerView.setLayoutAnimation(fallDown);
		effectRecyclerView.setLayoutManager(overlayLayoutManager);
		effectRecyclerView.setAdapter(frameAdapter);
	}

	public final void dismissBlender(boolean keepChanges) {
		// Does nothing when no eraser is open. Because eraserView is nulled below, a second call
		// also does nothing.
		if (eraserView != null) {
			// Only a kept edit copies the erased bitmap back and resets the transform; the alpha
			// is copied in both cases.
			if (keepChanges) {
				stickerView.setBitmapSticker(eraserView.getSourceBitmap());
				stickerView.setTransform(0.0f, 0.0f, 0, 0, 0);
			}

			eraserView.h();
			refreshStickerViews();
			stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
			blendContainer.removeView(eraserView);
			eraserView = null;
			blendOptionsLayout.setVisibility(8);
			blendPanel.setVisibility(0);

			if (!autoSave) {
				deselectWatermark();
			}
		}
	}

	public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String filePath;

		public String mimeType;

		public MediaScannerConnection scanner;

		/**
		 * Scanning starts only once the connection is up, in onMediaScannerConnected, and the
		 * connection is closed when the scan completes.
		 */
		public MediaScanClient(Context context, File file, String mime) {
			this.filePath = file.getAbsolutePath();
			scanner = new MediaScannerConnection(context, this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.scanner.disconnect();
		}
	}

	/**
	 * Every child added to the watched group must be a DecorateView.
	 */
	public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

		@Override
		public void onChildViewAdded(View parent, View child) {
			DecorateView decorateViewItem = (DecorateView) child;
			decorateViewItem.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem pipItem) {
                    // On touch up the item takes the activity's current pip transform.
                    pipItem.applyTransform(FrameEditorActivity.this.getPipTransform());
                }
            });
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}

	}

}
