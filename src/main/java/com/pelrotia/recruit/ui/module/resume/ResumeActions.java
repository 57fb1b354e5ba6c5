/*
 * Shared string constants. These are storage keys for a resume's name and each of its sections,
 * and action names broadcast when a text or video resume is created or a video resume is edited.
 */
package com.pelrotia.recruit.ui.module.resume;

/**
 * 简历静态常量接口
 */
public interface ResumeActions {
    /**
     * 简历名称key
     */
    String RESUMENAME_KAY = "resume_name";
    /**
     * 简历名称key-video
     */
    String RESUMENAME_VIDEO_KAY = "resume_video_name";
    String PERSONALINFO_KAY = "personalInfo_base"; // 个人信息key
    String JOBINTENTION_KAY = "jobIntention_base"; // 求职意向key
    String LANGUAGEABILITY_KAY = "languageAbility_base"; // 语言能力key
    String SCHOOLOFFICE_KAY = "schoolOffice_base";  // 在校职务key
    /**
     * 在校经历 （学习经历、课程经历、项目经历）
     */
    String STUDYEXPERIENCE_KAY = "studyExperience_base"; // 学习经历key
    String PRACTICALEXPERIENCE_KAY = "practicalExperience_base";// 课程经历key
    String PROJECTEXPERIENCE_KAY = "projectExperience_base";// 项目经历key
    String STUDENTAWARD_KAY = "studentAward_base"; // 学生奖励key

    /**
     * 工作经历(工作经历，实习经历，培训经历)
     */
    String WORKEXPERIENCE_KAY = "workExperience_base";
    String TRAINEDEXPERIENCE_KAY = "trainedExperience_base"; // 培训经历

    /**
     * 创建文本简历成功消息发送action
     */
    String CREATED_TEXT_RESUME_SUCCESS = "android.text.resume.created.successful";
    String CREATED_TEXT_RESUME_ID = "android.text.resume.id";
    /**
     * 创建视频简历成功消息发送action
     */
    String CREATED_VIDEO_RESUME_SUCCESS = "android.video.resume.created.successful";

    /**
     * Action for a successful video resume edit, separate from the creation action that
     * EditedVideoResumeActivity listens for.
     */
    String EDIT_VIDEO_RESUME_SUCCESS = "android.video.resume.edit.successful";

}
