package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class SchoolPractice extends AbsApiData {

    /**
     * practice_show is a text flag, and the dates are yyyy-mm-dd strings, not parsed values.
     */
    public String practice_show;//是否显示
    public String practice_name;// 实践名称;
    public String practice_describe;// 实践描述;
    public String practice_start_date;// 起开始始日期 yyyy-mm-dd;
    public String practice_end_date;//  结束日期;
    public String extend;// Json 备用;

}
