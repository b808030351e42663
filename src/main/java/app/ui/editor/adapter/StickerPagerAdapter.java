/*
 * Keeps its pages in two parallel lists, fragments and titles, which always grow and clear
 * together, so one position indexes both. addFragment stores a null title, so such a page cannot
 * be found by name.
 */
package app.ui.editor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker pages, one fragment per folder. Pages added with a title can be found by it; the
 * pages are rebuilt from scratch on each reload, so no page keeps its old position.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page is resumed; the others are held at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        addFragmentWithTitle(fragment, null);
    }

    public void addFragmentWithTitle(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /** The position of the page titled name, or -1. */
    public int getPositionByName(String name) {
        return titles.indexOf(name);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // which is needed after clear and re-adding.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null for pages added without a title.
        return titles.get(position);
    }
}
