package com.rd.xpkuisdk.fragment;

import android.app.Fragment;

/**
 * The base of the editor's panels (filter, theme, music, transition), which VideoEditActivity
 * swaps with the framework fragment manager.
 */
public abstract class BaseFragment2 extends Fragment {
    /**
     * The panel's title, set by each panel in onCreate.
     */
    protected String title;
}
