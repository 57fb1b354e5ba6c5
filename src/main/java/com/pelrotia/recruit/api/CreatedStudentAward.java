/*
 * One student award as public strings: date, show flag, name, level, extend, certificate_id and
 * created_time. It is Serializable and has no methods.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedStudentAward extends AbsApiData implements Serializable {
    /**
     * 学校奖证
     */
    public String certificate_date;
    public String certificate_show;
    public String certificate_name;
    public String certificate_level;
    public String extend;
    public String certificate_id;
    public String created_time;

}
