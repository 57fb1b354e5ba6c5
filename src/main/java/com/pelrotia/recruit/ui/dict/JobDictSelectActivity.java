package com.pelrotia.recruit.ui.dict;

import com.pelrotia.common.api.Dict;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.UrlAddr;

import java.util.List;

/**
 * The job search's pickers, by the "type" extra: 2 industry, 3 function, 4 work city. Industry and
 * function lists start with an "all categories" entry (empty id), which the search sends as no
 * filter.
 */
public class JobDictSelectActivity extends DictSelectActivity {

    private int getType() {
        return getIntent().getIntExtra("type", 4);
    }

    @Override
    protected String getDictTitle() {
        switch (getType()) {
            case 2:
                return getString(R.string.choose_industry);
            case 3:
                return getString(R.string.choose_functions);
            default:
                return getString(R.string.choose_area);
        }
    }

    @Override
    protected String getDictUrl() {
        switch (getType()) {
            case 2:
                return UrlAddr.URL_INDUSTRY;
            case 3:
                return UrlAddr.URL_FUNCTIONS;
            default:
                return UrlAddr.URL_AREA;
        }
    }

    @Override
    protected List<Dict> onDictLoaded(List<Dict> dicts) {
        if (getType() == 2 || getType() == 3) {
            Dict all = new Dict();
            all.id = "";
            all.name = getString(getType() == 2 ? R.string.all_industry_categories : R.string.all_functional_categories);
            all.isAll = true;
            dicts.add(0, all);
        }
        return dicts;
    }
}
