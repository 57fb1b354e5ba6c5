/*
 * Stores a saved job search and builds its display title. getTitle joins the non-empty keyword,
 * area, company_industrys and func_types, in that order, with "+" and skips empty or null ones.
 * For example, keyword "java", area "" and industries "IT" give "java+IT", and all empty gives "".
 * key_type and count do not enter the title.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class JobSearchRecord extends AbsApiData{
public String key_type = "";
public String keyword = "";
public String area = "";

public String getTitle(){
    String title = "";
    if(!TextUtils.isEmpty(keyword)){
        title = keyword;
    }
    if(!TextUtils.isEmpty(area)){
        if(TextUtils.isEmpty(title)) {
            title = area;
        } else {
            title = title + "+" + area;
        }
    }
    if(!TextUtils.isEmpty(company_industrys)){
        if(TextUtils.isEmpty(title)) {
            title = company_industrys;
        } else {
            title = title + "+" + company_industrys;
        }
    }
    if(!TextUtils.isEmpty(func_types)){
        if(TextUtils.isEmpty(title)) {
            title = func_types;
        } else {
            title = title + "+" + func_types;
        }
    }
    return title;
}
public String company_industrys = "";
public String func_types = "";
public int count = 0;
}
