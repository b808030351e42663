/*
 * Static arrays of tab layout resource ids, one per tab position, and a helper that sets each
 * tab's custom view from them by selection state.
 */
package app.photo.editor.util;

import com.google.android.material.tabs.TabLayout;

import beautyroom.beauty.body.photoeditor.R;

/** Tab looks of the brush panel: one custom tab layout per tab, selected and normal. */
public class ColorConstants {
    public static int[] tabColorsSelected = {R.layout.tab_item_selected, R.layout.tab_item_selected,
            R.layout.tab_item_selected, R.layout.tab_item_selected, R.layout.tab_item_selected};
    public static int[] tabColorsNormal = {R.layout.tab_item_normal, R.layout.tab_item_normal,
            R.layout.tab_item_normal, R.layout.tab_item_normal, R.layout.tab_item_normal};

    /** Gives every tab its look: the selected one from selected[], the others from normal[]. */
    public static void applyTabColors(int[] normal, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Indexed by tab position, so both arrays need at least as many entries as the tab
            // layout has tabs; the looks change only when this is called again.
            tab.setCustomView(tab.isSelected() ? selected[i] : normal[i]);
        }
    }
}
