/*
 * Picks the picker title and the dictionary URL from the int "type" extra for DictSelectActivity
 * to load. Both methods switch on the same values, so the title always matches the list loaded.
 */
package com.pelrotia.recruit.ui.dict;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.UrlAddr;

/**
 * The assessment screens' pickers, by the "type" extra: 3 company type, 4 company scale, 5 times
 * a business was started, 12 education, 13 marriage, 14 industry. Answers name and id.
 */
public class DataProviderActivity extends DictSelectActivity {

    @Override
    protected String getDictTitle() {
        // Any type other than 3, 4, 5, 12 or 13 falls through to the industry picker, including a
        // missing extra, which reads as 0.
        switch (getIntent().getIntExtra("type", 0)) {
            case 3:
                return getString(R.string.choose_company_type);
            case 4:
                return getString(R.string.choose_company_scale);
            case 5:
                return getString(R.string.choose_startup_times);
            case 12:
                return getString(R.string.choose_degree);
            case 13:
                return getString(R.string.choose_marriage);
            default:
                return getString(R.string.choose_industry);
        }
    }

    @Override
    protected String getDictUrl() {
        switch (getIntent().getIntExtra("type", 0)) {
            case 3:
                return UrlAddr.URL_RESUME_COMPANYTYPE;
            case 4:
                return UrlAddr.URL_RESUME_COSIZE;
            case 5:
                // Only type 5 builds its URL here, by appending dict/startup_times to HOST_DICT;
                // the other types use ready-made UrlAddr constants.
                return UrlAddr.HOST_DICT + "dict/startup_times";
            case 12:
                return UrlAddr.URL_RESUME_DEGREE;
            case 13:
                return UrlAddr.URL_RESUME_MARRIAGE;
            default:
                return UrlAddr.URL_INDUSTRY;
        }
    }
}
