/*
 * One practice-experience record as public strings: prefixed start and end dates, show flag, name,
 * description, school_practice_id, extend and created_time. It implements Serializable.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedPracticalExperience extends AbsApiData implements Serializable {
    /**
     * 实务经验
     */
    public String practice_start_date;
    public String practice_end_date;
    public String practice_show;
    public String practice_name;
    public String practice_describe;
    public String school_practice_id;
    public String extend;

    public String created_time;



}
