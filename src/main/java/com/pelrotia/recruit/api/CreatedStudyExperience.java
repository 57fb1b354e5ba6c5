/*
 * One education record as public strings: degree, school, major and its description, study_abroad,
 * prefixed start and end dates, edu_id and created_time. It is Serializable.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedStudyExperience extends AbsApiData implements Serializable {

    /**
     * 教育经验
     */

    public String degree;
    public String school_name;
    public String major;
    public String major_describe;
    public String study_abroad;
    public String edu_start_date;
    public String edu_end_date;
    public String edu_id;
    public String created_time;

}
