/*
 * Shows a five-column grid of brush assets taken from one of two sources fixed when the fragment
 * is made: an image folder on the device, or a folder in the app's bundled assets. The static
 * factories store the source in the arguments, and bindViews reads it back and builds the list. It
 * hands that list to AssetListAdapter together with the StickerCallback that onAttach took from
 * the host.
 */
package app.ui.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.editor.adapter.AssetListAdapter;
import app.ui.base.CutBaseFragment;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import beautyroom.beauty.body.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListFragment extends CutBaseFragment {

    public RecyclerView listView;
    public AssetListAdapter listAdapter;

    /**
     * Each factory sets only one key and leaves the other null, and bindViews uses that to choose
     * the source.
     */
    public static FileListFragment newAssetsInstance(String assetsDir) {
        Bundle args = new Bundle();
        args.putString("assets", assetsDir);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static FileListFragment newSdcardInstance(String folder) {

        Bundle args = new Bundle();
        args.putString("sdcard", folder);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void bindViews(View view) {
        // getArguments() is non-null only when the fragment was made through a factory. Both keys
        // are read, and a non-empty sdcard path wins over assets.
        String folder = getArguments().getString("assets");
        String sdcard = getArguments().getString("sdcard");
        List<BrushAsset> list = new ArrayList<>();
        if (sdcard != null && !sdcard.equals("")) {
            File folderFile = new File(sdcard);
            if (folderFile.isDirectory()) {
                // A missing folder, a plain file or an unreadable folder leaves the list empty.
                File[] files = folderFile.listFiles();
                if (files != null && files.length > 0) {
                    // Files sort by their path names, so the grid order stays the same between
                    // listings.
                    Arrays.sort(files);
                    for (int i=0; i<files.length; i++) {
                        // Files that are not images are skipped, so a folder of 10 files holding 7
                        // images gives 7 cells.
                        if (AppUtils.isImageFile(files[i].getName())) {
                            list.add(new BrushAsset(files[i].getAbsolutePath(), "", "", ""));
                        }
                    }
                }
            }
        } else {
            String[] assets;
            try {
                // An IOException leaves the list empty, so the grid still shows, just without
                // items.
                assets = getActivity().getAssets().list(folder);
                for (String asset : assets) {
                    BrushAsset item = new BrushAsset(-1, folder + "/" + asset);
                    // Type 0: the hosts load it from the assets (type 2, a downloaded file).
                    item.setType(0);
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        listAdapter = new AssetListAdapter(list, activity, callback);
        listView = view.findViewById(R.id.rcv_data);
        // The list is forced to the content height from ScreenUtils, whatever the layout file
        // says.
        listView.getLayoutParams().height = ScreenUtils.getContentHeight();
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setAdapter(listAdapter);
    }

    public StickerCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement StickerCallback, the cast fails silently and callback
            // stays null, and the adapter receives null.
            callback = (StickerCallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_list_frame;
    }


    @Override
    public void initListeners() {
    }

    @Override
    public void initData() {
    }
}
