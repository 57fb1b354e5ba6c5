/*
 * Report values carried as an AbsApiData subclass. Four floats start at fixed defaults of 92, 60,
 * 79 and 100; every other field starts at zero until assigned.
 */
package com.pelrotia.recruit.view;

import com.pelrotia.common.api.AbsApiData;

public class ReportData extends AbsApiData{

    public float zyfzlj = 92f;
    public float xmjy = 60f;
    public float xwsj = 79f;
    public float zydf = 100f;


    public float age;
    public float hyzk;
    public float displayYear;
    public float displayEstimatedSalary;
    public float displaySalaryIndex;
    public float displayGenderScore;
    public float displayAddressScore;
    public float displaySchoolScore;
    public float displayCompanyScore;
    public float displayJobTitleScore;
    public float displayDegreeScore;
    public float displayJobHopScore;



}
