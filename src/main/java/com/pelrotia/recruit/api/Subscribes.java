/*
 * Describes one job subscription: its filter criteria and its status and dates. Most criteria come
 * in pairs, a text field and a matching _code field such as city and city_code, so both should be
 * kept in step when either one changes. start_date, end_date and cancel_date are longs, and
 * job_num is an int beside a string job_num_code.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class Subscribes extends AbsApiData {

    public String subscribe_id;
    public String name;
    public String push_job;
    public int number_of_job;
    public String func_type;
    public String func_type_code;
    public String work_year;
    public String work_year_code;
    public String degree;
    public String degree_code;
    public String city;
    public String city_code;
    public String salary_range;
    public String salary_range_code;
    public String company_nature;
    public String company_nature_code;
    public String company_industry;
    public String company_industry_code;
    public int job_num;
    public String job_num_code;
    public long start_date;
    public long end_date;
    public boolean free;
    public long cancel_date;
    public String status;
    public String subscribe_extend;
    public String user_id;



}
