/*
 * One school-office record as public strings: start and end dates, title, its description and show
 * flag, school_title_id, extend and created_time. It is Serializable.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedSchoolOffice extends AbsApiData implements Serializable {
    /**
     * 在校职务
     */
    public String start_date;
    public String end_date;
    public String title;
    public String title_describe;
    public String title_show;
    public String school_title_id;
    public String extend;
    public String created_time;

}
