package com.pelrotia.recruit.ui.salary;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.UrlAddr;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;

/**
 * The salary inquiry's pickers, by the "type" extra: 1 area, 2 industry, 3 function, 4 company
 * type, from the salary_* dictionaries. Answers id, name and the referCode the report is asked by.
 */
public class SalarySelectActivity extends DictSelectActivity {

    @Override
    protected String getDictTitle() {
        switch (getIntent().getIntExtra("type", 1)) {
            case 2:
                return getString(R.string.choose_industry);
            case 3:
                return getString(R.string.choose_functions);
            case 4:
                return getString(R.string.choose_company_type);
            default:
                return getString(R.string.choose_area);
        }
    }

    @Override
    protected String getDictUrl() {
        switch (getIntent().getIntExtra("type", 1)) {
            case 2:
                return UrlAddr.URL_SALARY_INDTYPE;
            case 3:
                return UrlAddr.URL_SALARY_FUNTYPE;
            case 4:
                return UrlAddr.URL_SALARY_COMPANYTYPE;
            default:
                return UrlAddr.URL_SALARY_AREA;
        }
    }
}
