/*
 * Keeps the plain picture in bitmap and the framed result in framedBitmap; setBitmap throws away
 * any framed result. onCreateView wires up the strip and buttons and loads the first pack when no
 * frames are listed yet. Choosing a frame decodes it, stretches it over a mutable copy of the
 * picture and shows that copy. Apply returns the framed copy, or the plain picture when no frame
 * was drawn. The host must set the callback before any button is tapped, and the shop button needs
 * the host activity to be a FrameEditorActivity.
 */
package photo.editor.core.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.activity.FrameEditorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ui.editor.util.AppUtils;
import app.ui.editor.view.material.BrushAsset;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import beautyroom.beauty.body.photoeditor.R;
import photo.editor.core.adapter.BrushAdapter;

/**
 * The frame-pack picker: the frames of one pack (bundled under assets "frames/&lt;pack&gt;" or
 * downloaded to the files folder "/f/&lt;pack&gt;") in a strip, the chosen frame drawn over the
 * picture. Apply hands the framed picture to the host; close and back dismiss it.
 */
public class FrameImageFragment extends Fragment {
    public interface Callback {
        void onFrameApplied(Bitmap bitmap);

        void onDismiss(boolean fromBack);
    }

    public static final String ASSET_FOLDER = "frames";

    /**
     * The unframed picture; every frame is drawn over a fresh copy of it, so frames never stack.
     */
    public Bitmap bitmap;
    /**
     * Null until a frame is drawn, and null again after setBitmap.
     */
    public Bitmap framedBitmap;
    public Callback callback;
    /**
     * The adapter shares this list by reference, so filling or clearing it here changes what the
     * strip shows.
     */
    public List<BrushAsset> frames = new ArrayList<>();
    public BrushAdapter adapter;
    public ImageView preview;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clears the old result so that apply cannot return a frame drawn over an earlier picture.
        framedBitmap = null;
        // preview exists only after onCreateView; until then, onCreateView shows the bitmap
        // itself.
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_frame_image, container, false);
        // An empty click listener consumes taps on the panel, so they do not reach the views
        // beneath it.
        root.setOnClickListener(v -> { });
        preview = root.findViewById(R.id.frame_image_preview);
        preview.setImageBitmap(bitmap);
        adapter = new BrushAdapter(frames, getContext(), R.layout.item_overlay_pattern);
        // The tapped item is not used; selectItem looks the frame up again by position, which
        // equals the list index because this adapter has no none row.
        adapter.setOnItemClickListener((item, position) -> selectItem(position));
        RecyclerView list = root.findViewById(R.id.rcv_frame_image_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        root.findViewById(R.id.btn_frame_image_apply).setOnClickListener(v ->
                callback.onFrameApplied(framedBitmap != null ? framedBitmap : bitmap));
        root.findViewById(R.id.btn_frame_image_close).setOnClickListener(v -> callback.onDismiss(false));
        // More frame packs come from the shop; its result (2312) selects the downloaded pack here.
        root.findViewById(R.id.btn_frame_image_shop).setOnClickListener(v -> ((FrameEditorActivity) requireActivity()).openShop(2312));
        List<String> packs = packNames();
        // Runs only while the list is empty, so frames listed before the view was rebuilt are
        // kept.
        if (frames.isEmpty() && !packs.isEmpty()) {
            selectPackage(packs.get(0));
        }
        return root;
    }

    /** Bundled packs first, then downloaded ones. */
    public List<String> packNames() {
        List<String> names = new ArrayList<>();
        try {
            // Folder names under assets/frames come first, in the order the asset manager lists
            // them.
            for (String name : requireContext().getAssets().list(ASSET_FOLDER)) {
                names.add(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // listFiles gives null when the folder is missing or unreadable, which counts as no
        // downloads.
        File[] folders = downloadFolder().listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // Only directories that AppUtils.isValidFolder accepts count as packs.
                if (folder.isDirectory() && AppUtils.isValidFolder(folder)) {
                    names.add(folder.getName());
                }
            }
        }
        return names;
    }

    public File downloadFolder() {
        return AppUtils.getStorageDir(requireContext(), "/f/", "");
    }

    /** Lists the frames of the first pack whose name contains packageName; no match leaves the list. */
    public void selectPackage(String packageName) {
        // Matching is by substring and the first match wins, bundled packs before downloaded ones:
        // "red" matches both "red" and "dark_red", whichever is listed first.
        for (String pack : packNames()) {
            // A null name matches nothing, so the list is left as it was.
            if (packageName != null && pack.contains(packageName)) {
                frames.clear();
                try {
                    // A bundled pack has asset files; an empty asset listing sends the lookup to
                    // the downloaded folder with the same name.
                    String[] files = requireContext().getAssets().list(ASSET_FOLDER + "/" + pack);
                    if (files != null && files.length > 0) {
                        for (String file : files) {
                            frames.add(new BrushAsset(-1, ASSET_FOLDER + "/" + pack + "/" + file));
                        }
                    } else {
                        File[] downloaded = new File(downloadFolder(), pack).listFiles();
                        for (File file : downloaded) {
                            // Only files whose names AppUtils.isImageFile accepts become frames;
                            // they carry a file path and no asset path.
                            if (AppUtils.isImageFile(file.getName())) {
                                frames.add(new BrushAsset(file.getAbsolutePath(), file.getName(), pack, pack));
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (adapter != null) {
                    // Clears the old selection, because positions now refer to the new pack's
                    // frames; setSelectedPosition also rebinds the strip.
                    adapter.setSelectedPosition(-1);
                }
                // Stops at the first matching pack.
                return;
            }
        }
    }

    /** Draws the frame at position, stretched to the picture, over a copy of the picture. */
    public void selectItem(int position) {
        // An out-of-range position or a missing picture changes nothing, not even the previous
        // framed result.
        if (position < 0 || position >= frames.size() || bitmap == null) {
            return;
        }
        BrushAsset frame = frames.get(position);
        // A bundled frame is decoded from its asset path, a downloaded one from its file.
        Bitmap frameBitmap = frame.assetPath != null
                ? BrushBitmapLoader.loadFromAssets(requireContext(), frame.assetPath, -1)
                : BrushBitmapLoader.loadFromFile(frame.filePath, -1);
        // If decoding fails, the previous framed result and selection stay as they were.
        if (frameBitmap == null) {
            return;
        }
        // A Canvas can draw only into a mutable bitmap, so a mutable ARGB_8888 copy is made, and
        // bitmap itself stays unchanged.
        framedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect takes the whole frame and the destination is the whole picture, so
        // the frame is stretched to fit: a 500x500 frame over a 1000x750 picture is scaled 2x wide
        // and 1.5x high.
        new Canvas(framedBitmap).drawBitmap(frameBitmap, null,
                new Rect(0, 0, framedBitmap.getWidth(), framedBitmap.getHeight()), null);
        // adapter and preview are set only in onCreateView, so this step needs the view to exist.
        adapter.setSelectedPosition(position);
        preview.setImageBitmap(framedBitmap);
    }

    /** Reloads the packs after a download; the frames shown stay. */
    public void refreshFrames() {
        // For example, with no packs before a download and one after, that pack gets listed; if
        // frames are already shown, nothing changes.
        if (frames.isEmpty()) {
            List<String> packs = packNames();
            if (!packs.isEmpty()) {
                selectPackage(packs.get(0));
            }
        }
    }

    /** Shows the pack named name with its first frame chosen. */
    public void selectFrame(String name) {
        // If no pack matches, the list stays as it was, and frame 0 of whatever was listed before
        // is drawn.
        selectPackage(name);
        selectItem(0);
    }

    /** Back: leaves without applying. */
    public void finishFrame() {
        // callback must already be set.
        callback.onDismiss(true);
    }
}
