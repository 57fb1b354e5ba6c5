/*
 * One training record as public strings: prefixed start and end dates, organisation, detail,
 * course, address, certification, extend, is_show, train_id and created_time. It is Serializable
 * and has no methods.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedTrainedExperience extends AbsApiData implements Serializable {
    /**
     * 培训经验
     */
    public String train_start_date;
    public String train_end_date;
    public String train_organization;
    public String train_detail;
    public String train_course;
    public String train_address;
    public String train_certification;
    public String extend;
    public String is_show;
    public String train_id;
    public String created_time;

}
