/*
 * When its view is created, the fragment reads all MediaStore images, newest first, into photos,
 * builds one tab per album, and shows all photos or a single album in a three-column grid. Tapping
 * toggles a photo in picks, an ordered list capped at maxCount whose order numbers appear on the
 * cells; the done button sends the picks' ids and rotations to the collage screen. The setters
 * must run before the view is created, because onCreateView and loadPhotos read them, and
 * transaction must be set before commit or addToBackStack.
 */
package lib.editor.core.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import beautyroom.beauty.body.photoeditor.R;
import lib.collage.core.grid.model.layout.LayoutBuilder;
import com.garreza.photo.activity.CollageArtActivity;

/**
 * The device's photos (MediaStore) to pick up to maxCount from, then the collage screen on the picks.
 * It carries its own transaction: the host sets it up, then calls commit() (see DialogUtils.addGalleryFragment).
 */
public class GalleryFragment extends Fragment {
    /**
     * closeGallery pops back to and including the entry of this name, so a host that calls
     * addToBackStack should pass it.
     */
    public static final String BACK_STACK_TAG = "GalleryFragmentStack";
    public static final String TAG = "GalleryFragmentTag";
    /** The request the collage screen is started with: the hosts' REQUEST_CROP_CODE. */
    public static final int REQUEST_COLLAGE = 404;
    /**
     * The number of grid columns, also the divisor that makes each cell as tall as a column is
     * wide on a full-width list.
     */
    private static final int COLUMNS = 3;

    /** One photo of the MediaStore: its id, file, rotation in degrees and album. */
    public static class Photo {
        public final long id;
        public final String path;
        public final int orientation;
        public final String album;

        Photo(long id, String path, int orientation, String album) {
            this.id = id;
            this.path = path;
            this.orientation = orientation;
            this.album = album;
        }
    }

    /**
     * Filled in by the host; commit and addToBackStack use it without a null check.
     */
    public FragmentTransaction transaction;
    private boolean showTabs;
    private boolean showBack;
    private boolean animated;
    private boolean inBackStack;
    private int maxCount = LayoutBuilder.MAX_PHOTOS;
    private String selectedPath;
    /**
     * Every loaded photo; shown is the subset for the selected tab and is what PhotoAdapter
     * displays.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final List<Photo> shown = new ArrayList<>();
    /**
     * Kept in tap order: that order gives the numbers on the cells and the order of the ids sent
     * to the collage screen.
     */
    public final List<Photo> picks = new ArrayList<>();
    private PhotoAdapter adapter;
    private TabLayout tabs;
    private Button doneButton;

    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** A photo to start picked, if the MediaStore holds it. */
    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }

    /**
     * commitAllowingStateLoss does not throw if the activity state was already saved, but the add
     * may then be lost on restore.
     */
    public void commit() {
        transaction.commitAllowingStateLoss();
    }

    /** Works before or after commit(), as long as the transaction has not run yet. */
    public void addToBackStack(String name) {
        transaction.addToBackStack(name);
        inBackStack = true;
    }

    public void closeGallery() {
        FragmentManager manager = getParentFragmentManager();
        if (inBackStack) {
            manager.popBackStack(BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Without addToBackStack there is no entry to pop, so the fragment is removed by a
            // transaction of its own.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        View backButton = view.findViewById(R.id.btn_gallery_back);
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        // The back button does what the system back does in the host: MainActivity closes the gallery, others finish.
        backButton.setOnClickListener(v -> requireActivity().onBackPressed());
        doneButton = view.findViewById(R.id.btn_gallery_done);
        doneButton.setOnClickListener(v -> openCollage());
        tabs = view.findViewById(R.id.tab_gallery_albums);
        tabs.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is "All", mapped to null to show every photo; the other tabs use their
                // label as the album name.
                showAlbum(tab.getPosition() == 0 ? null : String.valueOf(tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        RecyclerView list = view.findViewById(R.id.rcv_gallery_photos);
        list.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter = new PhotoAdapter();
        list.setAdapter(adapter);
        if (animated) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        }
        // Sets the button's state before any photo loads, so it is disabled while picks is empty.
        updateDoneButton();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every start of the gallery has passed the home screen's permission gate (Navigator).
        loadPhotos();
    }

    /** All photos, newest first; the album names become tabs after "All". */
    private void loadPhotos() {
        // Cleared because loadPhotos runs on every view creation and would otherwise add each
        // photo again.
        photos.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // A null cursor skips the loop and leaves an empty gallery; try-with-resources closes a
        // non-null cursor, even if reading throws.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(new Photo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        }
        tabs.removeAllTabs();
        tabs.addTab(tabs.newTab().setText(R.string.gallery_all_photos));
        List<String> albums = new ArrayList<>();
        // Albums take the order of their newest photo because photos is sorted newest first;
        // contains keeps each name to one tab.
        for (Photo photo : photos) {
            if (photo.album != null && !albums.contains(photo.album)) {
                albums.add(photo.album);
                tabs.addTab(tabs.newTab().setText(photo.album));
            }
            // Only the first photo whose path matches is preselected, and only when nothing is
            // picked yet.
            if (photo.path != null && photo.path.equals(selectedPath) && picks.isEmpty()) {
                picks.add(photo);
            }
        }
        showAlbum(null);
        updateDoneButton();
    }

    private void showAlbum(String album) {
        shown.clear();
        for (Photo photo : photos) {
            if (album == null || album.equals(photo.album)) {
                shown.add(photo);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tapping a picked photo removes it and renumbers the rest: with picks A, B, C, removing A
     * makes B 1 and C 2. At maxCount a new pick is refused with a toast and nothing is redrawn.
     */
    private void toggle(Photo photo) {
        if (picks.contains(photo)) {
            picks.remove(photo);
        } else if (picks.size() < maxCount) {
            picks.add(photo);
        } else {
            Toast.makeText(getContext(), getString(R.string.gallery_max_photos, maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole grid is rebound because one toggle can change every order number.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setEnabled(!picks.isEmpty());
        // gallery_next is formatted with the pick count and maxCount, for example 2 and 9.
        doneButton.setText(getString(R.string.gallery_next, picks.size(), maxCount));
    }

    /** The collage screen on the picks: their MediaStore ids and rotations, the first one's file as well. */
    private void openCollage() {
        // Reached only through the done button, which updateDoneButton disables while picks is
        // empty, so picks.get(0) has an element.
        long[] ids = new long[picks.size()];
        int[] orientations = new int[picks.size()];
        for (int i = 0; i < picks.size(); i++) {
            ids[i] = picks.get(i).id;
            orientations[i] = picks.get(i).orientation;
        }
        Intent intent = new Intent(requireContext(), CollageArtActivity.class);
        intent.putExtra("selected_image_path", picks.get(0).path);
        intent.putExtra("photo_id_list", ids);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        // Started from the activity, not the fragment, so the result with REQUEST_COLLAGE is
        // delivered to the host activity.
        requireActivity().startActivityForResult(intent, REQUEST_COLLAGE);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false);
            item.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Photo photo = shown.get(position);
            ImageView image = holder.itemView.findViewById(R.id.imv_gallery_item);
            // Loads by MediaStore id through the content URI rather than the file path, and
            // rotates by the stored orientation so thumbnails stand upright.
            Picasso.get().load(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photo.id)))
                    .fit().centerCrop().rotate(photo.orientation).into(image);
            TextView order = holder.itemView.findViewById(R.id.txt_gallery_item_order);
            // indexOf gives -1 for an unpicked photo, which hides the label; a pick at index 0
            // shows 1.
            int pick = picks.indexOf(photo);
            order.setVisibility(pick < 0 ? View.GONE : View.VISIBLE);
            order.setText(String.valueOf(pick + 1));
            holder.itemView.setOnClickListener(v -> toggle(photo));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
