/*
 * One project-experience record as public strings: start_date and end_date, company and project
 * texts, duty, achievement, project_id, extend and created_time. It implements Serializable.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedProjectExperience extends AbsApiData implements Serializable {
    /**
     * 项目经验
     */
    public String start_date;
    public String end_date;
    public String compname;
    public String project_title;
    public String project_describe;
    public String project_name;
    public String duty;
    public String achievement;
    public String project_id;
    public String extend;
    public String created_time;

}
