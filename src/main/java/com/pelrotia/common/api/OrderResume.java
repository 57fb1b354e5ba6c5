/*
 * Holds one resume in an order: person and job details as strings, a long resume_id and the price
 * as a double.
 */
package com.pelrotia.common.api;

public class OrderResume extends AbsApiData {
    public long resume_id;
    public String photo;
    public String name;
    public String gender;
    public String position;
    public String work_city;
    public String salary_month;
    public String degree;
    public double price;
    public String creator_time;
    public String job_type;
}
