/*
 * Template fragment: subclasses give a layout id and fill in the three hooks, which run in order
 * on each newly inflated view before it is returned.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A fragment that inflates getLayoutId() and then runs bindViews, initListeners and initData on
 * the new view. activity is the host, set when the fragment is attached.
 */
public abstract class CutBaseFragment extends Fragment {
    public FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Views are bound first so that the listener and data hooks can use them, and all three
        // run before onCreateView returns.
        bindViews(view);
        initListeners();
        initData();
        return view;
    }

    public int getLayoutId() {
        return 0;
    }

    public void bindViews(View view) {
    }

    public void initListeners() {
    }

    public void initData() {
    }
}
