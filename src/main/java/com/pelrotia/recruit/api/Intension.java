/*
 * Holds a job seeker's stated job intention as public string fields, each paired with a getter
 * that normalizes it. Every getter treats null, an empty string or the literal text "null" as
 * missing, stores "" back into the field and returns it, so after one getter call the field itself
 * also reads "". Direct field reads skip this step, so code that reads the fields without the
 * getters can still see null or "null". The getters share no other state and can be called in any
 * order.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class Intension extends AbsApiData {

    public String jobtype_other; //期望职位
    public String jobloc_other; //期望地点
    public String jobtitle_other_code1; //期望职位
    public String jobtitle_other; //期望职位;
    public String salary_type_code; //薪酬范围;
    public String salary_type; //薪酬范围 文字
    public String salaryrange_other_code; //当前/期望薪资范围
    public String salaryrange_other; //当前/期望薪资范围 文字
    public String jobtypeOtherCode; //工作性质;
    public String job_term; //工作期限 1全职 2兼职 3全职/兼职 都可以;
    public String industry_other_code1; //期望行业;
    public String industry_other; //期望行业 文字;
    public String jobstatus_other_code; //目前状况
    public String jobstatus_other; //目前状况 文字
    public String self_evaluation; //自我评价;
    public String keyword; // 关键字

    public String getJobtype_other() {
        // The literal four-letter text "null" counts as missing too, so a field holding "null"
        // yields "" rather than being shown as a word.
        if(TextUtils.isEmpty(jobtype_other) || "null".equals(jobtype_other)) {
            // Returning the assignment writes "" into the field, so the getter changes state and
            // later direct reads of jobtype_other also give "" instead of null.
            return jobtype_other = "";
        }
        return jobtype_other;
    }

    public String getJobloc_other() {
        if(TextUtils.isEmpty(jobloc_other) || "null".equals(jobloc_other)) {
            return jobloc_other = "";
        }
        return jobloc_other;
    }

    /**
     * The code field and its text field jobtitle_other are normalized separately, so one may come
     * back as "" while the other is set.
     */
    public String getJobtitle_other_code1() {
        if(TextUtils.isEmpty(jobtitle_other_code1) || "null".equals(jobtitle_other_code1)) {
            return jobtitle_other_code1 = "";
        }
        return jobtitle_other_code1;
    }

    public String getJobtitle_other() {
        if(TextUtils.isEmpty(jobtitle_other) || "null".equals(jobtitle_other)) {
            return jobtitle_other = "";

        }
        return jobtitle_other;
    }

    public String getSalary_type_code() {
        if(TextUtils.isEmpty(salary_type_code) || "null".equals(salary_type_code)) {
            return salary_type_code = "";
        }
        return salary_type_code;
    }

    public String getSalary_type() {
        if(TextUtils.isEmpty(salary_type) || "null".equals(salary_type)) {
            return salary_type = "";
        }
        return salary_type;
    }

    public String getSalaryrange_other_code() {
        if(TextUtils.isEmpty(salaryrange_other_code) || "null".equals(salaryrange_other_code)) {
            return salaryrange_other_code = "";
        }
        return salaryrange_other_code;
    }

    public String getSalaryrange_other() {
        if(TextUtils.isEmpty(salaryrange_other) || "null".equals(salaryrange_other)) {
            return salaryrange_other = "";
        }
        return salaryrange_other;
    }

    public String getJobtypeOtherCode() {
        if(TextUtils.isEmpty(jobtypeOtherCode) || "null".equals(jobtypeOtherCode)) {
            return jobtypeOtherCode = "";
        }
        return jobtypeOtherCode;
    }

    public String getJob_term() {
        // An unset term comes back as "", which matches none of the codes 1, 2 or 3 listed on the
        // field, so callers need their own case for no choice.
        if(TextUtils.isEmpty(job_term) || "null".equals(job_term)) {
            return job_term = "";
        }
        return job_term;
    }

    public String getIndustry_other_code1() {
        if(TextUtils.isEmpty(industry_other_code1) || "null".equals(industry_other_code1)) {
            return industry_other_code1 = "";
        }
        return industry_other_code1;
    }

    public String getIndustry_other() {
        if(TextUtils.isEmpty(industry_other) || "null".equals(industry_other)) {
            return industry_other = "";
        }
        return industry_other;
    }

    public String getJobstatus_other_code() {
        if(TextUtils.isEmpty(jobstatus_other_code) || "null".equals(jobstatus_other_code)) {
            return jobstatus_other_code = "";
        }
        return jobstatus_other_code;
    }

    public String getJobstatus_other() {
        if(TextUtils.isEmpty(jobstatus_other) || "null".equals(jobstatus_other)) {
            return jobstatus_other = "";
        }
        return jobstatus_other;
    }

    public String getSelf_evaluation() {
        if(TextUtils.isEmpty(self_evaluation) || "null".equals(self_evaluation)) {
            return self_evaluation = "";
        }
        return self_evaluation;
    }

    /**
     * A value of only spaces is not empty to TextUtils.isEmpty, so it is returned unchanged rather
     * than as ""; the same holds for every getter here.
     */
    public String getKeyword() {
        if(TextUtils.isEmpty(keyword) || "null".equals(keyword)) {
            return keyword = "";
        }
        return keyword;
    }

}
