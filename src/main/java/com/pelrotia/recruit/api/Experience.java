/*
 * One work-experience entry as seventeen public strings, each with a getter. Every getter replaces
 * null, "" or the exact text "null" with "" in the field itself and returns the result, so reading
 * through getters never yields null. Because the field is overwritten, plain field reads after a
 * getter call see the normalised value too; before it, they may still see null. The getters share
 * no state with one another and can be called in any order.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class Experience extends AbsApiData {

    //薪资范围
    public String salaryrange;
    public String company;
    public String company_type;
    public String subordinate;
    public String report_line;
    public String department;
    public String industry;
    //取值方式    0~50  51~150 151~500 501-1000 1001-5000 5001-10000 10001-None个
    public String company_size;
    //是否是海外企业    1：是     0:否
    public String is_overseas;
    public String reference;
    public String job_end_date;
    public String job_desc;
    public String jobpalce;
    public String jobtype;
    public String leave_reason;
    public String achievement;
    public String job_start_date;

    /**
     * Example: jobtype "null" is stored back as "" and "" is returned. Any other non-empty text,
     * including "NULL", is returned untouched because the comparison is exact.
     */
    public String getJobtype() {
        if (TextUtils.isEmpty(jobtype) || "null".equals(jobtype)) {
            jobtype = "";
        }
        return jobtype;
    }
    /**
     * company_size keeps its range text as stored, for example "51~150". The getter neither parses
     * it nor checks it against the ranges listed on the field.
     */
    public String getCompany_size() {
        if (TextUtils.isEmpty(company_size) || "null".equals(company_size)) {
            company_size = "";
        }
        return company_size;
    }
    public String getSalaryrange() {
        if (TextUtils.isEmpty(salaryrange) || "null".equals(salaryrange)) {
            salaryrange = "";
        }
        return salaryrange;
    }

    /**
     * Start and end dates are normalised separately, so one can be "" while the other holds a
     * value.
     */
    public String getJob_end_date() {
        if (TextUtils.isEmpty(job_end_date) || "null".equals(job_end_date)) {
            job_end_date = "";
        }
        return job_end_date;
    }


    public String getJob_start_date() {
        if (TextUtils.isEmpty(job_start_date) || "null".equals(job_start_date)) {
            job_start_date = "";
        }
        return job_start_date;
    }

    public String getJob_desc() {
        if (TextUtils.isEmpty(job_desc) || "null".equals(job_desc)) {
            job_desc = "";
        }
        return job_desc;
    }
    public String getCompany_type() {
        if (TextUtils.isEmpty(company_type) || "null".equals(company_type)) {
            company_type = "";
        }
        return company_type;
    }
    public String getCompany() {
        if (TextUtils.isEmpty(company) || "null".equals(company)) {
            company = "";
        }
        return company;
    }

    public String getJobpalce() {
        if (TextUtils.isEmpty(jobpalce) || "null".equals(jobpalce)) {
            jobpalce = "";
        }
        return jobpalce;
    }
    public String getDepartment() {
        if (TextUtils.isEmpty(department) || "null".equals(department)) {
            department = "";
        }
        return department;
    }
    public String getIndustry() {
        if (TextUtils.isEmpty(industry) || "null".equals(industry)) {
            industry = "";
        }
        return industry;
    }
    public String getReport_line() {
        if (TextUtils.isEmpty(report_line) || "null".equals(report_line)) {
            report_line = "";
        }
        return report_line;
    }
    public String getSubordinate() {
        if (TextUtils.isEmpty(subordinate) || "null".equals(subordinate)) {
            subordinate = "";
        }
        return subordinate;
    }
    public String getReference() {
        if (TextUtils.isEmpty(reference) || "null".equals(reference)) {
            reference = "";
        }
        return reference;
    }
    public String getLeave_reason() {
        if (TextUtils.isEmpty(leave_reason) || "null".equals(leave_reason)) {
            leave_reason = "";
        }
        return leave_reason;
    }

    public String getAchievement() {
        if (TextUtils.isEmpty(achievement) || "null".equals(achievement)) {
            achievement = "";
        }
        return achievement;
    }
    /**
     * is_overseas values "0" and "1" are non-empty and come back as they are. Only a missing value
     * becomes "", which a caller cannot tell apart from an explicitly empty one.
     */
    public String getIs_overseas() {
        if (TextUtils.isEmpty(is_overseas) || "null".equals(is_overseas)) {
            is_overseas = "";
        }
        return is_overseas;
    }


}
