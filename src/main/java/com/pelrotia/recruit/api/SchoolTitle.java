package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class SchoolTitle extends AbsApiData {

    public String title;
    /**
     * title_show is a text flag; the dates are yyyy-mm-dd strings.
     */
    public String title_show;//是否显示
    public String title_describe;// 奖学金描述;
    public String start_date;// 起开始始日期 yyyy-mm-dd;
    public String end_date;//  结束日期;
    public String extend;// Json 备用;
}
