/*
 * Relative endpoint paths for the recruiting API, kept as fixed string constants and grouped by
 * server area. personal_application covers talent evaluation and video records. personal_resume
 * covers resume listing, creation and the personal_resume/update/... section saves, and
 * personal_resume_pc/delete/... removes single resume sections. The rest are search, personal_job
 * (subscriptions, favourites and job lists) and orders. No path carries a host, scheme or leading
 * slash, so a caller must join each one to a base address before sending a request.
 */
package com.pelrotia.recruit.api;

/**
 * Fields of an interface are implicitly public, static and final, so these are compile-time
 * constants read as ApiContancts.NAME or inherited by implementing the interface. Changing a
 * literal here changes every request built from it.
 */
public interface ApiContancts {
    //人才评估
    String URL_PERSONAL_APPLICATION_LIST = "personal_application/person_evaluation_list";
    //人才评估-生成评估报告
    String URL_PERSONAL_APPLICATION_REPORT = "personal_application/person_evaluation_create_report";
    //人才评估-查看链接
    String URL_PERSONAL_APPLICATION_SHOW_LINK = "personal_application/person_evaluation_view_report_html";
    //人才评估-获取完成评估所需支付人才币数
    String URL_PERSONAL_APPLICATION_PAYINFO = "personal_application/person_evaluation_payinfo";
    //人才评估-视频档案
    String URL_PERSONAL_APPLICATION_ADD_VIDEO_DIG = "personal_application/add_video_dig";
    /**
     * Pairs with URL_PERSONAL_APPLICATION_ADD_VIDEO_DIG above; the two paths differ only in the
     * add_ or remove_ prefix of the last segment.
     */
    String URL_PERSONAL_APPLICATION_REMOVE_VIDEO_DIG = "personal_application/remove_video_dig";

    //我的简历
    String URL_PERSONAL_RESUME_RESUMES = "personal_resume/resumes";
    /**
     * Sits under personal_resume/resume beside the list, detail and delete paths, ending in the
     * segment newly.
     */
    String URL_PERSONAL_RESUME_RESUME_NEWLY = "personal_resume/resume/newly";
    //新增默认简历
    String URL_PERSONAL_RESUME_RESUME_LIST = "personal_resume/resume/list";
    String URL_PERSONAL_RESUME_RESUME_DETAL = "personal_resume/resume/detail";
    /**
     * Whole-resume deletion goes through personal_resume/resume/delete, while deleting single
     * sections uses the personal_resume_pc/delete/... paths further down.
     */
    String URL_PERSONAL_RESUME_RESUME_DELETE = "personal_resume/resume/delete";
    //新增创建文字简历
    String URL_PERSONAL_RESUME_RESUME_TEXTCREAT = "personal_resume/text_create";
    //保存个人信息
    String URL_SAVE_PERSONALINFO = "personal_resume/update/base";
    //保存创建的视频简历
    String URL_SAVE_EDITVIDEORESUME = "personal_resume/video_create";
    //修改视频简历
    String URL_SAVE_EDITVIDEORESUME_UPDATE = "personal_resume/update/video";
    //保存编辑的语言水平
    String URL_SAVE_EDITLANGUAGELEVEL = "personal_resume/update/language_other";
    //保存编辑的求职意向
    String URL_SAVE_JOBINTENTION = "personal_resume/update/intension";
    //保存编辑的  语言能力
    String URL_SAVE_LANGUAGEABILITY = "personal_resume/update/language";
    //保存编辑的 学校奖证
    String URL_SAVE_STUDENTAWARD = "personal_resume/update/certificate";
    //保存编辑的  实务经验
    String URL_SAVE_PRACTICALEXPERIENCE = "personal_resume/update/practice";
    //保存编辑的  在校职务
    String URL_SAVE_SCHOOLOFFICE = "personal_resume/update/title";
    //保存编辑的  工作经验
    String URL_SAVE_WORKEXPERIENCE = "personal_resume/update/work";
    //保存编辑的项目经验
    String URL_SAVE_PROJECTEXPERIENCE = "personal_resume/update/project";
    //保存编辑的  培训经验
    String URL_SAVE_TRAINEDEXPERIENCE = "personal_resume/update/train";
    //更新教育经验
    String URL_SAVE_STUDYEXPERIENCE = "personal_resume/update/edu";

    /**
     * Lives under personal_resume/update like the URL_SAVE_ section paths above, though its
     * constant lacks the URL_ prefix, as do the PERSONAL_RESUME_PC_DELETE_ constants and
     * PERSONAL_RESUME_RESUME_OPEN.
     */
    String PERSONAL_RESUME_UPDATE_RESUME_NAME = "personal_resume/update/resume_name";

    //删除培训经验
    String PERSONAL_RESUME_PC_DELETE_TRAIN = "personal_resume_pc/delete/train";
    //删除项目经验
    String PERSONAL_RESUME_PC_DELETE_PROJECT = "personal_resume_pc/delete/project";
    //删除工作经验
    String PERSONAL_RESUME_PC_DELETE_EXPERIENCE = "personal_resume_pc/delete/experience";
    //删除在校职务
    String PERSONAL_RESUME_PC_DELETE_SCHOOLTITLE = "personal_resume_pc/delete/schooltitle";
    //删除实务经验
    String PERSONAL_RESUME_PC_DELETE_SCHOOLPRACTICE = "personal_resume_pc/delete/schoolpractice";
    //删除学校奖证
    String PERSONAL_RESUME_PC_DELETE_CERTIFICATE = "personal_resume_pc/delete/certificate";
    //删除教育经验
    String PERSONAL_RESUME_PC_DELETE_EDUCATION = "personal_resume_pc/delete/education";
    //删除语言能力
    String PERSONAL_RESUME_PC_DELETE_LANGUAGE = "personal_resume_pc/delete/language";
    //职位路径
    String URL_SEARCH_JOB = "search/job";

    //订阅推荐金额查询
    String URL_PERSONAL_JOB_SUBSCRIBE_JOB_PAYINFO = "personal_job/subscribe_job_payinfo";
    //订阅推荐职位
    String URL_PERSONAL_JOB_SUBSCRIBE_JOB = "personal_job/subscribe_job";
    //获取个人的订阅职位条数
    String URL_PERSONAL_JOB_SUBSCRIBE_COUNT = "personal_job/subscribe_count";
    //查询是否已收藏
    String URL_PERSONAL_JOB_JOB_BUTTON_STATUS = "personal_job/job_button_status";
    //收藏
    String URL_PERSONAL_JOB_ADD_FAVORITE = "personal_job/add_favorite";
    //取消收藏
    String  URL_PERSONAL_JOB_DELETE_FAVORITE = "personal_job/delete_favorite";


    //推荐职位列表
    String URL_PERSONAL_JOB_RECOMMEND_JOB_LIST = "personal_job/recommend_job_list";
    /**
     * Listing paths for personal_job: default_job_list here, then favorite_jobs and subscribes on
     * the next two lines.
     */
    String URL_PERSONAL_JOB_DEFAULT_JOB_LIST = "personal_job/default_job_list";
    String URL_PERSONAL_JOB_FAVORITE_JOBS = "personal_job/favorite_jobs";
    String URL_PERSONAL_JOB_SUBSCRIBES = "personal_job/subscribes";
    /**
     * Sits among the job lists, but this path is under personal_resume, not personal_job.
     */
    String URL_PERSONAL_RESUME_DELIVERY = "personal_resume/delivery";
    //发布职位的历史地址
    String URL_PERSONAL_JOB_SENDJOBS = "personal_job/sendjobs";
    //订阅职位的历史记录
    String URL_PERSONAL_JOB_SUBSCRIBEJOBS = "personal_job/subscribeJobs";


    //第三方绑定
    String URL_PERSONAL_RESUME_BIND_THIRD = "personal_resume/bind_third";
    //查看简历
    String URL_PERSONAL_RESUME_SHOW_RESUME = "personal_resume/show_resume";
    //开放简历
    String PERSONAL_RESUME_RESUME_OPEN = "personal_resume/resume_open";


    //订单记录签收
    String URL_ORDERS_CREATE = "orders/create";
    /**
     * Listing path under orders, next to orders/create above.
     */
    String URL_ORDERS_PERSONAL_MANAGEMENTS = "orders/personal_managements";
    /**
     * Shares the personal_resume prefix and the _third suffix with URL_PERSONAL_RESUME_BIND_THIRD
     * above.
     */
    String URL_PERSONAL_RESUME_ACCESS_THIRD = "personal_resume/access_third";
}
