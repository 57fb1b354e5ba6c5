package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 项目经历
 */
public class Project extends AbsApiData {
    public String project_name; //项目名称
    /**
     * Dates are kept as text. start_date is in yyyy-mm-dd form, whose text order matches date
     * order.
     */
    public String start_date; //开始日期 yyyy-mm-dd
    public String end_date; //结束日期
    public String project_describe; //项目描述
    public String duty; //责任描述
    public String software_environment; //软件环境 代码见文档
    public String hardware_environment; //硬件环境 代码见文档
    public String development_tool; //开发工具 代码见文档
    public String extend;


}
