/*
 * Ties a TextFragment editor to the views of one sticker container. open records the text being
 * edited in the editing field and hides it. The listener then either updates that view or adds a
 * new TextStickerView through addText, and attach wires each view's selection and tap handling.
 * saveState and restoreState carry the texts' TextData through a Bundle, and restore rebinds a
 * recreated fragment and views to this instance. lines, measureText and drawText share one
 * line-breaking rule, so the measured area matches what gets drawn on the saved picture.
 */
package app.editor.core.view.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.editor.core.view.sticker.CollageEditor;
import app.ui.editor.TextFragment;
import app.ui.editor.model.text.TextData;
import base.collage.app.view.text.TextStickerView;
import beautyroom.beauty.body.photoeditor.R;

/**
 * The text tool of both editors: opens TextFragment in the fragment container, turns the text it
 * hands back into a TextStickerView in the sticker container (a tap on a selected text opens it
 * again for editing), keeps the texts across a restart, and draws a text on the saved picture.
 */
public class StateSaver {
    /**
     * Every later lookup of the editor fragment goes through this tag, so it must stay the same
     * one used in open.
     */
    private static final String TAG = "text_fragment";
    private static final String KEY = "text_stickers";
    private static final float PADDING = 8f;

    /**
     * The text being re-edited, hidden while the editor is open. It is null when the editor is
     * adding a new text.
     */
    private TextStickerView editing;

    public void addTextFragment(FragmentActivity activity, ViewGroup container, int containerId) {
        open(activity, container, containerId, null);
    }

    private void open(FragmentActivity activity, ViewGroup container, int containerId, TextStickerView target) {
        editing = target;
        Bundle args = new Bundle();
        if (target != null) {
            args.putSerializable("text_data", target.getTextData());
            // The view is hidden so only the editor's copy shows. The submit listener or
            // handleBackPress makes it visible again.
            target.setVisibility(View.INVISIBLE);
        }
        TextFragment fragment = new TextFragment();
        fragment.setArguments(args);
        fragment.setTextListener(listener(activity, container, containerId));
        // The fragment container is raised above the stickers so the editor is drawn on top.
        activity.findViewById(containerId).bringToFront();
        // Replace means opening again swaps out any editor already shown. Committing now, with
        // state loss allowed, makes the fragment findable by TAG at once, even after state was
        // saved.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG).commitNowAllowingStateLoss();
    }

    private TextFragment.TextSubmitListener listener(FragmentActivity activity, ViewGroup container, int containerId) {
        return result -> {
            TextData data = new TextData();
            data.copyFrom(result);
            // The parent check covers a text that was removed from the container while it was
            // being edited. In that case a new text is added instead of updating a detached view.
            if (editing != null && editing.getParent() == container) {
                editing.setTextData(data);
                editing.setVisibility(View.VISIBLE);
            } else {
                TextStickerView view = addText(activity, container, containerId, data);
                view.setViewSelected(true);
                // The new text becomes the only selected item, using the same listener that attach
                // gives every text.
                CollageEditor.createSelectionListener(container).onSelected(view);
            }
            // editing is cleared before the editor is removed, so a later Back does not show an
            // old view again.
            editing = null;
            removeTextFragment(activity);
        };
    }

    private TextStickerView addText(FragmentActivity activity, ViewGroup container, int containerId, TextData data) {
        Bitmap deleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
        Bitmap zoomIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
        TextStickerView view = new TextStickerView(activity, data, deleteIcon, zoomIcon);
        attach(activity, container, containerId, view);
        // The listeners are attached before addView, so the view is wired from the moment it joins
        // the container.
        container.addView(view);
        return view;
    }

    private void attach(FragmentActivity activity, ViewGroup container, int containerId, TextStickerView view) {
        view.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(container));
        view.setOnClickListener(v -> open(activity, container, containerId, view));
    }

    /** Back while the text editor is open: closes it, leaving the text as it was. */
    public boolean handleBackPress(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // Returning false when the editor is absent or hidden lets the caller handle Back some
        // other way.
        if (fragment == null || !fragment.isVisible()) {
            return false;
        }
        if (editing != null) {
            editing.setVisibility(View.VISIBLE);
            editing = null;
        }
        return removeTextFragment(activity);
    }

    /** Takes the text editor away if it is there; false when it was not. */
    public boolean removeTextFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        return true;
    }

    /** After a restart: the text editor and the texts in container answer to this helper again. */
    public void restore(FragmentActivity activity, ViewGroup container, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // A fragment recreated by the FragmentManager has no listener, so it is given one bound to
        // this instance.
        if (fragment instanceof TextFragment) {
            ((TextFragment) fragment).setTextListener(listener(activity, container, containerId));
        }
        // This rewires every text in the container, including those restoreState has just added
        // through addText.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                attach(activity, container, containerId, (TextStickerView) container.getChildAt(i));
            }
        }
    }

    /** Keeps the texts of container in outState, under key (null: the default key). */
    public void saveState(Bundle outState, ViewGroup container, String key) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                texts.add(((TextStickerView) container.getChildAt(i)).getTextData());
            }
        }
        // A null key falls back to KEY, so two containers saved into one Bundle need distinct
        // keys.
        outState.putSerializable(key != null ? key : KEY, texts);
    }

    /** Puts the texts saveState kept back into container. */
    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, ViewGroup container, int containerId, String key) {
        // With no saved Bundle or no list under the key, no texts are added, but restore still
        // rebinds the editor and existing views.
        ArrayList<TextData> texts = savedState == null ? null : (ArrayList<TextData>) savedState.getSerializable(key != null ? key : KEY);
        if (texts != null) {
            for (TextData data : texts) {
                addText(activity, container, containerId, data);
            }
        }
        restore(activity, container, containerId);
    }

    /** Back with a text selected: clears the selection; false when no text was selected. */
    public static boolean deselectAll(ViewGroup container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).isViewSelected()) {
                ((TextStickerView) child).setViewSelected(false);
                any = true;
            }
        }
        return any;
    }

    /** The text's lines, broken where a line would be wider than width (no breaking when width is 0). */
    private static List<String> lines(TextData data, int width) {
        List<String> lines = new ArrayList<>();
        // The limit of -1 keeps trailing empty pieces, so "a\n" gives ["a", ""] and the blank last
        // line still counts.
        for (String rest : data.text.split("\n", -1)) {
            // An empty piece must be added here because the loop below never adds anything for it.
            if (rest.isEmpty()) {
                lines.add(rest);
            }
            while (!rest.isEmpty()) {
                // breakText counts how many characters fit within width. Math.max(1, …) forces
                // progress when even one character is wider than width, so the loop always ends.
                // With a width of 0, the whole piece becomes one line.
                int count = width > 0 ? Math.max(1, data.paint.breakText(rest, true, width, null)) : rest.length();
                lines.add(rest.substring(0, count));
                rest = rest.substring(count);
            }
        }
        return lines;
    }

    /** The area drawText covers, background included, in the text's own coordinates. */
    public static void measureText(TextData data, int width, RectF out) {
        Paint.FontMetrics metrics = data.paint.getFontMetrics();
        List<String> lines = lines(data, width);
        // The paint's alignment decides where data.x sits on the line: at the left edge for LEFT,
        // the middle for CENTER, the right edge for RIGHT. For example, with CENTER, widest 100
        // and x 50, the box runs from 0 to 100.
        float align = data.paint.getTextAlign() == Paint.Align.CENTER ? 0.5f : data.paint.getTextAlign() == Paint.Align.RIGHT ? 1f : 0f;
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, data.paint.measureText(line));
        }
        // The top is the first baseline plus ascent, which is negative. The bottom is the last
        // baseline plus descent. For example, 3 lines with a spacing of 20 put the last baseline
        // at y + 40.
        out.set(data.x - widest * align, data.y + metrics.ascent,
                data.x + widest * (1 - align), data.y + (lines.size() - 1) * data.paint.getFontSpacing() + metrics.descent);
        // A negative inset grows the box by PADDING on each side.
        out.inset(-PADDING, -PADDING);
    }

    /** Draws the text and its background at the text's position, lines broken at width as measureText does. */
    public static void drawText(Canvas canvas, TextData data, int width) {
        // A fully transparent background is skipped, saving the measure pass.
        if (Color.alpha(data.getBackgroundColor()) > 0) {
            RectF area = new RectF();
            measureText(data, width, area);
            Paint background = new Paint();
            background.setColor(data.getBackgroundColor());
            canvas.drawRect(area, background);
        }
        List<String> lines = lines(data, width);
        for (int i = 0; i < lines.size(); i++) {
            // Each line's baseline is one font spacing below the one before, at the same x; the
            // paint's alignment places it horizontally.
            canvas.drawText(lines.get(i), data.x, data.y + i * data.paint.getFontSpacing(), data.paint);
        }
    }
}
