/*
 * Builds a sticker picker from a horizontal icon strip and a ViewPager of sticker pages, where the
 * icon index and the page index are used interchangeably. setupViews reads the bundled "stickers"
 * asset folder names and the arguments, creates both adapters and then calls loadStickers.
 * loadStickers rebuilds the pages and icons from folders in app storage, then from asset folders.
 * Tapping an icon (onColorSelected) moves the pager, and swiping the pager (onPageSelected) moves
 * the icon highlight. loadStickers relies on viewPager, pagerAdapter and stickerAdapter already
 * being set, which setupViews does before calling it.
 */
package app.ui.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.editor.adapter.StickerAdapter;
import app.ui.editor.adapter.StickerPagerAdapter;
import app.photo.editor.listener.ColorSelectListener;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.ScreenUtils;
import app.ui.editor.view.material.BrushAsset;
import beautyroom.beauty.body.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerFragment extends Fragment implements ColorSelectListener{

    public StickerAdapter stickerAdapter;
    public RecyclerView recyclerView;
    public ViewPager viewPager;
    /**
     * Icons shown in the strip. Each loadStickers call replaces this with a new list and hands it
     * to stickerAdapter.setItems.
     */
    public List<BrushAsset> stickers;
    public StickerPagerAdapter pagerAdapter;


    /**
     * Sorted names of the bundled "stickers" asset folders, read in setupViews; loadStickers adds
     * them only when loadDefault is false.
     */
    public String[] stickerNames;
    public boolean loadDefault = false;

    public StickerFragment() {
        // Required empty public constructor
    }

    /**
     * A caller's bundle is reused, so other arguments such as "selectedSticker" (read in
     * setupViews) travel alongside loadDefault.
     */
    public static StickerFragment newInstance(Bundle bundle, boolean loadDefault) {
        if(bundle==null) {
            bundle = new  Bundle();
        }

        bundle.putBoolean("loadDefault", loadDefault);

        StickerFragment frag = new StickerFragment();
        frag.setArguments(bundle);
        return frag;
    }

    public void releaseResources() {
    }

    /**
     * Only calls notifyDataSetChanged on whichever adapters already exist; nothing is freed here.
     */
    public void releaseAdapters() {
        if(pagerAdapter!=null) {
            pagerAdapter.notifyDataSetChanged();
        }

        if(stickerAdapter!=null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);

        setupViews(view);

        return view;
    }

    /**
     * pos serves as both the strip index and the pager page index.
     */
    @Override public void onColorSelected(int pos) {
        stickerAdapter.setSelectedPosition(pos);

        viewPager.setCurrentItem(pos);
    }

    /**
     * Each asset folder gives one icon (its first listed entry) and one pager page. An IOException
     * skips only that folder, and null or empty folders add nothing.
     */
    public final void loadAssets(String[] folders, String assetPath) {
        if(folders!=null && folders.length > 0) {
            for (int i = 0; i < folders.length; i++) {
                try {
                    // The folder path is assetPath joined to the name with no separator, so
                    // assetPath must end in a slash, as the callers' "stickers/" and
                    // "stickerDefault/" do.
                    String entries[] = getActivity().getAssets().list(assetPath + folders[i]);
                    BrushAsset brush = new BrushAsset(-1, assetPath + folders[i] + "/" + entries[0]);
                    stickers.add(brush);
                    pagerAdapter.addFragment(FileListFragment.newAssetsInstance(assetPath + folders[i]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * "%20" in the folder name is turned back into spaces before comparing. For example
     * "My%20Pack" matches a selectItem of "My Pack", and a null selectItem never matches.
     */
    public final boolean checkFolder(String selectItem, String itemPath) {
        itemPath = itemPath.replaceAll("%20", " ");
        if(selectItem!=null && selectItem.equals(itemPath))
            return true;
        return false;
    }

    /**
     * Returns the page index to select: the storage folder matching selectItem, or 0 when none
     * matches.
     */
    public int loadStickers(String selectItem) {
        // reset lists
        stickers = new ArrayList<BrushAsset>();
        int selectedPos = 0;
        pagerAdapter.clear();
        // The pager stays detached while its pages are rebuilt and is reattached at the end, so it
        // reads only the final page count.
        viewPager.setAdapter(null);

        String stickerPath = "/s/";
        File appDir = AppUtils.getStorageDir(getActivity(), stickerPath, "");

        File[] files = appDir.listFiles();

        for(int i=0; i<files.length; i++) {

            if(!files[i].isDirectory() || !AppUtils.isValidFolderName(files[i].getName()))
                continue;

            // A storage folder needs at least two entries to count as a sticker pack; one with
            // fewer is skipped and left on disk.
            if(files[i].listFiles().length<=1)
                continue;


            // A folder that passes isValidFolder gets a page titled with its name. A folder that
            // fails is deleted, along with a sibling file named after its path plus ".dat".
            if(AppUtils.isValidFolder(files[i])) {
                pagerAdapter.addFragmentWithTitle(FileListFragment.newSdcardInstance(files[i].getAbsolutePath()), files[i].getName());
                // The matched page is the one just added, so its index is count minus one; for
                // example, a match on the third page gives 2.
                if(checkFolder(selectItem, files[i].getName()))
                    selectedPos = pagerAdapter.getCount() -1;
                // load item in collections

                if(files[i].getAbsolutePath() == null) continue;

                if(files[i].getAbsolutePath().equals("")) continue;

                if(files[i].isDirectory()) {
                    File filePaths[] = files[i].listFiles();

                    if(filePaths != null && filePaths.length >0) {
                        // Only the first image file found in the folder becomes its strip icon.
                        for(int j=0; j<filePaths.length;j++){
                            if(AppUtils.isImageFile(filePaths[j].getName())) {
                                BrushAsset brush = new BrushAsset(filePaths[j].getAbsolutePath(), "", "", "");
                                // add icon
                                stickers.add(brush);
                                break;
                            }
                        }
                    }
                }
            }
            else {
                AppUtils.deleteFolder(files[i].getAbsolutePath());

                File file = new File(files[i].getAbsolutePath() + ".dat");
                if(file.exists())
                    file.delete();
            }
        }

        // ~ asset in system
        String[] names = null;
        try {
            names = getActivity().getAssets().list("stickerDefault");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(names != null && names.length >0) {
            // Sorting makes the pages appear in name order whatever order the listing returns.
            Arrays.sort(names);
        }

        // Pages are added in this order: storage packs, then bundled "stickers" (skipped when
        // loadDefault is set), then "stickerDefault".
        if(!loadDefault) {
            loadAssets(stickerNames, "stickers/");
        }

        loadAssets(names, "stickerDefault/");


        stickerAdapter.setItems(stickers);

        viewPager.setAdapter(pagerAdapter);

        return selectedPos;
    }

    public final void setupViews(View view) {

        try {
            stickerNames = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(stickerNames != null && stickerNames.length >0) {
            Arrays.sort(stickerNames);
        }

        // With no arguments selectItem stays null, checkFolder never matches, and the first page
        // is selected.
        String selectItem = null;
        final Bundle bundle = getArguments();
        if(bundle != null) {
            selectItem = getArguments().getString("selectedSticker", null);
            loadDefault = getArguments().getBoolean("loadDefault", false);
        }

        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);
        viewPager.getLayoutParams().height = ScreenUtils.getPagerHeight();
        viewPager.setBackgroundColor(Color.parseColor("#A4FFFFFF"));

        // The adapter is created before loadStickers, which fills it through setItems.
        stickerAdapter = new StickerAdapter(stickers, getActivity(), this);

        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        int selectedPos = loadStickers(selectItem);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override public void onPageScrollStateChanged(int state) {}

            @Override public void onPageSelected(int position) {
                stickerAdapter.setSelectedPosition(position);
            }
        });

        LinearLayout header = view.findViewById(R.id.ll_sticker_header);
        header.getLayoutParams().height = ScreenUtils.getHeaderHeight();
        header.setBackgroundColor(Color.WHITE);

        recyclerView = view.findViewById(R.id.rcv_data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(stickerAdapter);

        // This runs after recyclerView is assigned, so the strip also scrolls to the selected
        // icon.
        selectPosition(selectedPos);


        // sticker shop
        view.findViewById(R.id.btn_sticker_shop).setVisibility(View.GONE);
    }

    /**
     * A negative position from getPositionByName means no page has that name, and nothing changes.
     */
    public void selectStickerByName(String name) {
        if(pagerAdapter!=null) {
            int position = pagerAdapter.getPositionByName(name);
            if(position>=0) {
                selectPosition(position);
            }
        }
    }

    /**
     * Each part is guarded separately, so this can be called before setupViews has created any of
     * the views.
     */
    public void selectPosition(int position) {

        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }

        if(stickerAdapter!=null) {
            stickerAdapter.setSelectedPosition(position);
        }

        if (recyclerView != null){
            recyclerView.scrollToPosition(position);
        }
    }
}
