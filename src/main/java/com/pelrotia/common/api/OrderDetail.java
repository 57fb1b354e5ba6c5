/*
 * Holds one order's full detail, including its id, price, type and number, description, creation,
 * payment and cancel times, payer, department, amount, and payment status code and name. It also
 * holds the staff name and resume count, all as strings, plus a boolean option flag.
 */
package com.pelrotia.common.api;

public class OrderDetail extends AbsApiData{
    public String order_info_id;
    public String price;
    public String order_type;
    public String order_number;
    public String order_description;
    public String url;//order图片
    public String order_type_name;
    public String creator_time;
    public String payment_time;
    public String payer;
    public String cancel_time;
    public String department;
    public String amount;
    public String payment_status;
    public String payment_status_name;
    public String staff_name;
    public String resume_count;
    public boolean option;
}
