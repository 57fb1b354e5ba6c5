/*
 * Defers lazyLoad until the view exists and the fragment is visible to the user. initData and
 * setUserVisibleHint both call the same check, and whichever of them comes second starts the
 * single load.
 */
package com.pelrotia.recruit.ui.fragment;

import android.view.View;

import com.pelrotia.recruit.ui.BaseActivity;

/**
 * A tab fragment that loads its data the first time it is shown (lazyLoad), not when the pager
 * creates it.
 */
public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * Neither flag is ever reset, so lazyLoad runs at most once per fragment instance, even if its
     * view is created again.
     */
    private boolean viewReady, loaded;

    protected abstract void lazyLoad();

    @Override
    protected void initData() {
        viewReady = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can set the hint before onCreateView; viewReady is then false, and the load
        // waits for initData.
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (viewReady && !loaded && getUserVisibleHint()) {
            // Set before calling lazyLoad, so a hint change during the load cannot start a second
            // one.
            loaded = true;
            lazyLoad();
        }
    }

    public void showDialog(View content, View loadingLayout, String msg, boolean loading) {
        ((BaseActivity) getActivity()).showDialog(content, loadingLayout, msg, loading);
    }

    public void dismisDialog(View content, View loadingLayout) {
        ((BaseActivity) getActivity()).dismisDialog(content, loadingLayout);
    }
}
