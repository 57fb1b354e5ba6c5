package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 职位详情对象
 */
public class JobDetails extends AbsApiData {

    public String job_id; //职 位 ID;
    public String other_job_id; //外部职位ID;
    public String job_source; // 职位来源;
    public String job_name; // 职位名称;
    public String company_id; // 公司ID
    public String company_name; // 公司名称;
    public String work_year; // 工作经验要求 音视频代码表;
    public String age_from; // 年龄范围最小值;
    public String age_to; // 年龄范围最大值;
    public String degree_from; // 学历ID;
    /**
     * salray_range is a code string, while the four dates below are longs.
     */
    public String salray_range; // 数据 薪水范围 音视频代码表;
    public String work_area; // 工作地点区域代码 城市代码表;
    public String work_address; // 工作地点详细地址;
    public String job_desc; // 工作职责;
    public String job_requirement; // 职位要求;
    public String job_num; // 职位数量;
    /**
     * A date that was never set stays 0, the default for long, so check for 0 before formatting
     * it.
     */
    public long job_flush_date; // 职位刷新日期;
    public long job_start_date; // 职 位 开 始 有 效 日期;
    public long job_end_date; // 职 位 结 束 有 效 日期;
    public long job_create_date; // 职 位 创 建 日期;
    /**
     * is_delegate is a String, not a boolean, so compare its text instead of testing it as true or
     * false.
     */
    public String is_delegate; // 是 否 委托招聘;
    public String page_url; // 职位详细页面url;
    public long fav_date; // 收藏时间;
    public long send_date; // 发件时间;
    public boolean has_send_history;
    public String status; // 状 态 ID;
    public String func_type; // 行业 代码(隔开);
    public String job_welfare;
    public String major1;
    public String major2;
    public String language;
    public String language_level;
    public String language2;
    public String language_level2;
    public String job_keywords;
    public String salray_range_type;
    public String term;
    public String job_area;

}
