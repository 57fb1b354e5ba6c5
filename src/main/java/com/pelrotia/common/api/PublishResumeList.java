/*
 * Holds one row of a published resume list: type, ids and format, plus name, gender and degree. It
 * also holds job title, city, salary range, work term, send date, free flag and price, all as
 * strings.
 */
package com.pelrotia.common.api;

public class PublishResumeList extends AbsApiData{
    public String resume_type;
    public String resume_id;
    public String resume_format;
    public String resource_id;
    public String fullname_base;
    public String gender_base;
    public String degree_base;
    public String jobtitle_other;
    public String city_base;
    public String salaryrange_other;
    public String work_term;
    public String send_date;
    public String is_free;
    public String price;
}
