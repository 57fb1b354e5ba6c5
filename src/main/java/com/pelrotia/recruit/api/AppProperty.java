/*
 * Seven public string fields, talent_evaluation through talent_assessm, with no methods; each is
 * null until assigned.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class AppProperty extends AbsApiData {

    public String talent_evaluation;
    public String entrepreneurship_analysis;
    public String expertise;
    public String salary_inquiry;
    public String career_development;
    public String video_show;
    public String talent_assessm;
}
