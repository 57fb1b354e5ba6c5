/*
 * One work-experience record as Serializable public strings, from company and job details to
 * dates, reference, leave reason and achievement, keyed by experience_id.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedWorkExperience extends AbsApiData implements Serializable {
    /**
     * 工作经验
     */
    public String company;
    public String company_type;
    public String subordinate;
    public String report_line;
    public String job_desc;
    public String jobtype;
    public String jobpalce;
    public String department;
    public String industry;
    //取值方式    0~50  51~150 151~500 501-1000 1001-5000 5001-10000 10001-None个
    public String company_size;
    /**
     * Dates use the job_ prefix, as in Experience, whereas CreatedPublish names them start_time
     * and end_time.
     */
    public String job_start_date;
    public String job_end_date;
    public String reference;
    public String leave_reason;
    //是否是海外企业    1：是     0:否
    public String is_overseas;
    public String achievement;
    public String experience_id;
    public String created_time;


}
