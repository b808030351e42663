/*
 * Builds two swatch lists on one abstract RecyclerView adapter: the pattern files in assets with a
 * colour entry in front, and the fixed colour palette. Picks go to the BackgroundFragment
 * listener, which is always told to clear the background first and then given the pattern, colour
 * or gallery bitmap. The pattern adapter is only exposed through the adapter field, while the
 * colour adapter is attached to colorRecycler directly. init must run before either list is used,
 * and the colour and pattern rows swap visibility between the two containers.
 */
package base.collage.app.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;

import beautyroom.beauty.body.photoeditor.R;
import lib.collage.app.background.BackgroundFragment;
import lib.grid.kit.core.model.color.ColorPalette;

/**
 * Collage backgrounds: the pattern list (its first item opens the colour list; the others are the
 * pictures in assets/patterns), the colour list, and a picture picked from the gallery.
 */
public class CollageImageHolder {
    public static final String PATTERN_FOLDER = "patterns";

    /**
     * Null until init builds it; it is not attached to any view here.
     */
    public RecyclerView.Adapter<?> adapter;
    /** The gallery picture, once one is picked. */
    public Bitmap bitmap;
    private Activity activity;
    private final BackgroundFragment.BackgroundListener listener;
    private final LinearLayout patternBar;
    private final LinearLayout colorContainer;
    private final RecyclerView colorRecycler;

    public CollageImageHolder(Activity activity, BackgroundFragment.BackgroundListener listener, LinearLayout patternBar,
                              LinearLayout colorContainer, RecyclerView colorRecycler, int normalColor, int selectedColor) {
        this.activity = activity;
        this.listener = listener;
        this.patternBar = patternBar;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
    }

    public void init(Activity activity, int normalColor, int selectedColor) {
        // init replaces the activity given to the constructor, and later asset and gallery reads
        // use this one.
        this.activity = activity;
        String[] patterns;
        try {
            patterns = activity.getAssets().list(PATTERN_FOLDER);
        } catch (IOException e) {
            // An unreadable asset folder leaves only the colour entry.
            patterns = new String[0];
        }
        String[] names = patterns;
        // The count is one more than the pattern files: position 0 is the colour entry and
        // position n shows names[n - 1].
        adapter = new SwatchAdapter(names.length + 1, normalColor) {
            @Override
            void bind(ImageView view, int position) {
                if (position == 0) {
                    view.setImageResource(R.drawable.ic_collage_color);
                } else {
                    // Patterns are decoded from assets on every bind, with no caching; a failed
                    // decode gives a null bitmap and an empty swatch.
                    view.setImageBitmap(loadPattern(names[position - 1]));
                }
            }

            @Override
            void onPick(int position) {
                if (position == 0) {
                    // The colour entry swaps the rows: the colour list is shown and the pattern
                    // bar hidden but still laid out (INVISIBLE).
                    colorContainer.setVisibility(View.VISIBLE);
                    patternBar.setVisibility(View.INVISIBLE);
                } else {
                    // The picture is decoded again rather than taken from the swatch; the listener
                    // gets its index in names, so position 3 reports 2.
                    Bitmap pattern = loadPattern(names[position - 1]);
                    listener.onBackgroundCleared();
                    listener.onBackgroundPattern(position - 1, pattern);
                }
            }
        };
        // One swatch per palette colour, shown as a plain ColorDrawable.
        colorRecycler.setAdapter(new SwatchAdapter(ColorPalette.colors.length, normalColor) {
            @Override
            void bind(ImageView view, int position) {
                view.setImageDrawable(new android.graphics.drawable.ColorDrawable(ColorPalette.colors[position]));
            }

            @Override
            void onPick(int position) {
                listener.onBackgroundCleared();
                listener.onBackgroundColor(ColorPalette.colors[position]);
            }
        });
    }

    private Bitmap loadPattern(String name) {
        // Assets are read from patterns/<name>, the same folder init listed.
        try (InputStream in = activity.getAssets().open(PATTERN_FOLDER + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Called before the gallery opens: the colour list closes. */
    public void reset() {
        colorContainer.setVisibility(View.INVISIBLE);
        patternBar.setVisibility(View.VISIBLE);
    }

    /** The gallery's answer: the picked picture becomes the background. */
    public void onResult(int resultCode, Intent data) {
        // A cancelled pick or an answer without a content URI is ignored, leaving any earlier
        // picture in place.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            // A stream that does not decode gives null, which also leaves the earlier picture and
            // the listener untouched.
            if (picked != null) {
                bitmap = picked;
                listener.onBackgroundBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Back closes the open colour list first. */
    public static boolean handleBackPress(Activity activity) {
        // Works from view IDs on the activity, not from a holder, so no instance is needed; false
        // means Back was not consumed.
        View colors = activity.findViewById(R.id.color_container);
        if (colors == null || colors.getVisibility() != View.VISIBLE) {
            return false;
        }
        colors.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.pattern_container).setVisibility(View.VISIBLE);
        return true;
    }

    abstract static class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;
        private final int background;

        SwatchAdapter(int count, int background) {
            this.count = count;
            this.background = background;
        }

        abstract void bind(ImageView view, int position);

        abstract void onPick(int position);

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Swatches are 48 dp squares; at density 2 that is 96 px, with 9 px padding from
            // integer division.
            int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setPadding(size / 10, size / 10, size / 10, size / 10);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background colour shows in the padding as a frame round each swatch.
            view.setBackgroundColor(background);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bind((ImageView) holder.itemView, position);
            // The position is read at click time, so a swatch that has moved reports where it is
            // now.
            holder.itemView.setOnClickListener(v -> onPick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
