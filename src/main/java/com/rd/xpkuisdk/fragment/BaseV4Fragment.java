package com.rd.xpkuisdk.fragment;

import android.support.v4.app.Fragment;

/**
 * The base of the kit's support-library fragments (the media pickers' pages, the music pages).
 */
public abstract class BaseV4Fragment extends Fragment {
    /**
     * The page's title, set by each page in onCreate.
     */
    protected String title;
}
