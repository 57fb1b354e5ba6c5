package com.pelrotia.recruit.ui.dict;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.UrlAddr;

/** Picks a city from dict/area (provinces, then their cities). Answers name and id. */
public class AreaSelectActivity extends DictSelectActivity {

    @Override
    protected String getDictTitle() {
        return getString(R.string.choose_area);
    }

    @Override
    protected String getDictUrl() {
        return UrlAddr.URL_AREA;
    }
}
