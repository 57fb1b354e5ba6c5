package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 培训经历
 */
public class Train extends AbsApiData {

    public String train_organization; //培训机构
    public String train_course; //培训课程
    /**
     * Dates are yyyy-mm-dd text; is_show is a string flag, not a boolean.
     */
    public String train_start_date; //开始日期 yyyy-mm-dd
    public String train_end_date; //结束日期
    public String train_detail; //培训详情
    public String is_show;// 是否显示;
    public String extend;

}
