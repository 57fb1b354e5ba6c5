/*
 * Holds one recruitment posting's details as strings: creator, department, degree, term,
 * description, welfare and salray_range, plus job number, function type, address and requirements.
 * It also holds start and end dates, processer and delegate flag, job name, report-to and cc
 * users, and work year and area fields.
 */
package com.pelrotia.common.api;

public class RecruitmentDetails extends AbsApiData{
    public String create_user;
    public String department;
    public String degree_from;
    public String term;
    public String job_desc;
    public String job_welfare;
    public String salray_range;
    public String job_num;
    public String func_type;
    public String work_address;
    public String job_requirement;
    public String job_start_date;
    public String job_end_date;
    public String processer_user;
    public String is_delegate;
    public String job_name;
    public String report_to_user;
    public String cc_user;
    public String work_year;
    public String work_area;
    public String job_area;

}
