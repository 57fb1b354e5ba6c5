/*
 * One education entry as seven public strings, each with a getter. Every getter treats null, empty
 * and the literal text "null" as absent: it stores "" back into the field and returns "". Display
 * code that calls a getter therefore never sees null.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class Education extends AbsApiData {
    public String edu_end_date;
    public String degree;
    public String edu_start_date;
    public String school_name;
    public String major;
    public String major_describe;
    public String study_abroad;

    /**
     * Example: with edu_end_date null, the field becomes "" and "" is returned. A second call
     * takes the empty branch again and still returns "".
     */
    public String getEdu_end_date() {
        if (TextUtils.isEmpty(edu_end_date) || "null".equals(edu_end_date)) {
            edu_end_date = "";
        }
        return edu_end_date;
    }

    public String getDegree() {
        if (TextUtils.isEmpty(degree) || "null".equals(degree)) {
            degree = "";
        }
        return degree;
    }

    public String getEdu_start_date() {
        if (TextUtils.isEmpty(edu_start_date) || "null".equals(edu_start_date)) {
            edu_start_date = "";
        }
        return edu_start_date;
    }

    public String getSchool_name() {
        if (TextUtils.isEmpty(school_name) || "null".equals(school_name)) {
            school_name = "";
        }
        return school_name;
    }

    public String getMajor() {
        if (TextUtils.isEmpty(major) || "null".equals(major)) {
            major = "";
        }
        return major;
    }
    public String getMajor_describe() {
        if (TextUtils.isEmpty(major_describe) || "null".equals(major_describe)) {
            major_describe = "";
        }
        return major_describe;
    }
    /**
     * study_abroad follows the same rule, so a missing value and a stored empty string both read
     * as "".
     */
    public String getStudy_abroad() {
        if (TextUtils.isEmpty(study_abroad) || "null".equals(study_abroad)) {
            study_abroad = "";
        }
        return study_abroad;
    }


}
