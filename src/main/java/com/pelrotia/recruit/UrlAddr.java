/*
 * Holds the recruit app's request paths as string constants. Dictionary lookups are absolute URLs
 * made by prefixing HOST_DICT, so URL_AREA is HOST_DICT followed by dict/area, while the others,
 * such as personal_user/phone_login, are bare relative paths with no host. As interface fields
 * they are implicitly public static final. PERSONAL_URL_RESUME_DETAIL holds the same path that
 * Api.getResumeDetal writes as a literal, so changing one leaves the other as it was.
 */
package com.pelrotia.recruit;

public interface UrlAddr {

    /**
     * Base for every dictionary endpoint. It ends with a slash and the dict/ suffixes start
     * without one, so concatenation yields exactly one separator. Changing this host moves all
     * HOST_DICT-based URLs at once but leaves the relative paths untouched.
     */
    String HOST_DICT = "http://public.dict.example/";

    /**
     * 获取地区列表
     */
    String URL_AREA = HOST_DICT + "dict/area";

    /**
     * 职能
     */
    String URL_FUNCTIONS = HOST_DICT + "dict/functions";
    /**
     * 行业
     */
    String URL_INDUSTRY = HOST_DICT + "dict/industry";
    /**
     * 最近发布时间
     */
    String URL_JOB_ISSUEDATE = HOST_DICT + "dict/job_issuedate";

    /**
     * Absolute dictionary URL built the same way, HOST_DICT plus dict/job_send.
     */
    String URL_JOB_SEND = HOST_DICT + "dict/job_send";

    /**
     * 手机登录
     */
    String URL_PHONE_LOGIN = "personal_user/phone_login";

    /**
     * 删除订阅职位
     */
    String URL_PERSONAL_JOB_DELETE_SUBSCRIBE_JOB = "personal_job/delete_subscribe_job";

    /**
     * 订阅编辑、添加
     */
    String URL_PERSONAL_JOB_EDIT_SUBSCRIBE_JOB = "personal_job/edit_subscribe_job";

    /**
     * 学历
     */
    String URL_RESUME_DEGREE = HOST_DICT + "dict/resume_degree";
    /**
     * 证件类型
     */
    String URL_RESUME_CARDTYPE = HOST_DICT + "dict/resume_cardtype";
    /**
     * 婚姻
     */
    String URL_RESUME_MARRIAGE = HOST_DICT + "dict/resume_marriage";
    /**
     * 年薪
     */
    String URL_RESUME_SALARYTYPE = HOST_DICT + "dict/resume_salarytype";
    /**
     * 职位类型
     */
    String URL_RESUME_SITUATION = HOST_DICT + "dict/resume_situation";
    /**
     * 工作年限
     */
    String URL_RESUME_WORKYEAR = HOST_DICT + "dict/resume_workyear";
    /**
     * 英语等级
     */
    String URL_RESUME_ENLEVEL = HOST_DICT + "dict/resume_enlevel";
    /**
     * 外语
     */
    String URL_RESUME_FORLANG = HOST_DICT + "dict/resume_forlang";

    /**
     * 时间
     */
    String URL_RESUME_WORKTERM = HOST_DICT + "dict/resume_workterm";

    /**
     * 公司类型
     */
    String URL_RESUME_COMPANYTYPE = HOST_DICT + "dict/resume_companytype";

    /**
     * 到岗日期
     */
    String URL_RESUME_ENTRYTIME = HOST_DICT + "dict/resume_entrytime";

    /**
     * 日语能力等级
     */
    String URL_RESUME_RILEVEL = HOST_DICT + "dict/resume_jplevel";

    /**
     * 公司规模
     */
    String URL_RESUME_COSIZE = HOST_DICT + "dict/resume_cosize";

    /**
     * 薪酬区间
     */
    String URL_RESUME_MONTHSALARY = HOST_DICT + "dict/resume_monthsalary";

    /**
     * 香港薪酬区间
     */
    String URL_RESUME_YEARSALARY = HOST_DICT + "dict/resume_yearsalary";

    /**
     * 语言掌握程度
     */
    String URL_RESUME_LANGUAGE_MASTER = HOST_DICT + "dict/resume_language_master";


    /**
     * 专业能力评估
     */
    String URL_PERSON_ABILITY = "personal_application/person_ability";

    /**
     * 获取能力详细信息
     */
    String URL_PERSON_ABILITY_DETAIL = "personal_application/person_ability_detail";

    /**
     * 获取职业参考方向
     */
    String URL_PERSON_CAREER = "personal_application/person_career";

    /**
     * 获取学习课程
     */
    String URL_PERSON_ABILITY_COURSE_CONTENT = "personal_application/person_ability_course_content";

    /**
     * 获取培训
     */
    String URL_PERSON_ABILITY_TRAIN_CONTENT = "personal_application/person_ability_train_content";

    /**
     * 获取自荐信能力评估
     */
    String URL_PERSON_VALUATION = "personal_application/person_valuation";

    /**
     * 工资报告
     */
    String URL_SALARY_REPORT = "personal_application/salary_report";

    /**
     * 国际薪酬-香港，区域字典表
     */
    String URL_SALARY_AREA = HOST_DICT + "dict/salary_area";

    /**
     * 国际薪酬-香港所属行业字典表
     */
    String URL_SALARY_INDTYPE = HOST_DICT + "dict/salary_indtype";

    /**
     * 国际薪酬-香港职能版
     */
    String URL_SALARY_FUNTYPE = HOST_DICT + "dict/salary_funtype";

    /**
     * 国际薪酬-香港，公司类型
     */
    String URL_SALARY_COMPANYTYPE = HOST_DICT + "dict/salary_companytype";

    /**
     * 专业，科目
     */
    String URL_SPECIALTY = HOST_DICT + "dict/specialty";

    /**
     * Relative path without HOST_DICT; it only names an endpoint and needs a base URL joined to it
     * before a request can be made.
     */
    String URL_VIDEO_SHOW_LIST = "personal_application/show_paging_video";

    /**
     * Relative path like the one above, with no host prefix.
     */
    String URL_BUSINESS_ANALYZE = "personal_application/business_analyze";

    /**
     * 简历详情
     */
    String PERSONAL_URL_RESUME_DETAIL = "personal_resume/resume/detail";

    /**
     * Relative path with neither a leading nor a trailing slash, so whatever base it is joined to
     * must supply the separator.
     */
    String URL_ACCOUNTS_PERSONAL = "accounts/personal";

}
