/*
 * One flat, Serializable record that gathers the fields of every resume section in a single class:
 * project, work, practice, certificate, school title, training, language and education. A caller
 * fills only the group for the section it handles, and the rest stay null. Some field names differ
 * from the single-section classes: start_time and end_time here stand where CreatedWorkExperience
 * has job_start_date and job_end_date.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedPublish extends AbsApiData implements Serializable {

    /**
     * One id serves every section, where the dedicated classes use project_id, experience_id and
     * similar.
     */
    public String id;
    public String created_time;
    /**
     * 项目经验
     */
    public String end_time;
    public String company_name;
    public String project_des;
    public String project_name;
    public String project_work;
    public String achievement;
    public String project_ye;
    /**
     * 是否以图片形式显示的文件   1显示  0为不显示
     */
    public String is_show;

    /**
     * 工作经验
     */
    public String company;
    public String company_type;
    public String subordinate;
    public String report_line;
    public String job_name;
    public String job_desc;
    public String jobtype;
    public String jobpalce;
    public String department;
    public String industry;
    //取值方式    0~50  51~150 151~500 501-1000 1001-5000 5001-10000 10001-None个
    public String company_size;
    public String start_time;
    public String reference;
    public String leave_reason;
    //是否是海外企业    1：是     0:否
    public String is_overseas;

    /**
     * 实务经验
     */
    public String practice_name;
    public String practice_show;
    public String practice_describe;

    /**
     * 学校奖证
     */
    public String certificate_show;
    public String certificate_name;
    public String certificate_level;

    /**
     * 在校管理经验
     */
    public String title;
    public String title_office;
    public String title_describe;
    public String title_show;

    /**
     * 培训经验
     */
    public String train_organization;
    public String train_detail;
    public String train_course;
    public String train_address;
    public String train_certification;

    /**
     * 语言能力
     */
    public String lsability;
    public String rwability;
    public String master_degree;
    public String language_type;

    /**
     * 教育经验
     */

    public String degree;
    public String school_name;
    public String major;
    public String major_describe;
    public String study_abroad;


}
