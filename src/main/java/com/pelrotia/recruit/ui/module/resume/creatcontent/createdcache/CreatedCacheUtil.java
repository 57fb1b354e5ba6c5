/*
 * Wraps one private SharedPreferences file as a process-wide string store for resume sections
 * being drafted, and holds the key names those sections use. Each section DAO keeps its whole list
 * as one JSON array string under its own DEFAULT_KEY_* preference key. It builds each array object
 * from the field-name constants below. All reads and writes go through the single object from
 * getInstance. Each write is committed at once, and removeAllCreatedCache wipes every section
 * together.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.content.SharedPreferences;

public class CreatedCacheUtil {
    /**
     * Name of the preferences file. Every section array lives in this one file, which is why
     * clearing it empties them all.
     */
    public static final String CREATEDCACHE = "created_resume_cachedata";
    /**
     * Created on the first getInstance call and kept for the life of the process. Later calls
     * ignore the Context they pass.
     */
    private static CreatedCacheUtil instance;
    private SharedPreferences sp;
    /**
     * One editor is made here and reused for every write. Each put is followed by commit, so no
     * edits stay pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Public, so callers can also build a separate object on the same file, and it sees the same
     * stored data. A null context throws here.
     */
    public CreatedCacheUtil(Context context) {
        sp = context.getSharedPreferences(CREATEDCACHE, Context.MODE_PRIVATE);
        editor = sp.edit();

    }

    /**
     * The first caller's Context opens the file. If that first Context is null the constructor
     * throws and no instance is kept, so a later call with a real Context still succeeds.
     */
    public static CreatedCacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CreatedCacheUtil(context);
        }
        return instance;
    }

    /**
     * commit writes synchronously, and its boolean result is dropped, so a failed save is not
     * reported to the caller.
     */
    public void setCreatedCache(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defaultVales when the key is absent. The DAOs pass an empty string and treat it as
     * no stored list.
     */
    public String getCreatedCache(String key, String defaultVales) {
        return sp.getString(key, defaultVales);
    }

    /**
     * Clears every key in the file, not one section. Each DAO's delCache lands here, so all
     * drafted sections are wiped together.
     */
    public void removeAllCreatedCache() {
        editor.clear();
        editor.commit();
    }

    /**
     * 保存学习经历字段
     */

    public static final String DEFAULT_KEY = "created_study_experience_cache";
    /**
     * Unlike the DEFAULT_KEY_* names, which are preference keys holding whole arrays, field
     * constants like these name the keys inside each stored JSON object, as the DAOs use them.
     */
    public static final String SCHOOL_NAME = "school_name";
    /**
     * Same string as START_DATE, and SCHOOL_END_DATE matches END_DATE, so either constant reads or
     * writes the same JSON field.
     */
    public static final String SCHOOL_START_DATE = "start_date";
    public static final String SCHOOL_END_DATE = "end_date";
    public static final String COMPANY_TYPE = "company_type";
    public static final String COMPANY = "company";
    public static final String JOBTYPE = "jobtype";
    public static final String JOB_NAME = "project_title";
    public static final String COMPANY_SIZE = "company_size";
    public static final String EDU_START_DATE = "edu_start_date";
    public static final String EDU_END_DATE = "edu_end_date";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String MAJOR = "major";
    public static final String INDUSTRY = "industry";
    public static final String JOBPALCE = "jobpalce";
    public static final String COMPANY_NAME = "compname";
    public static final String IS_OVERSEAS = "is_overseas";

    public static final String MAJOR_DESCRIBE = "major_describe";

    /**
     * The identity of an entry. The DAOs key both merge and delete on this field, so entries
     * within one section need distinct values. Every CREATED_TIME_* constant below holds this same
     * string.
     */
    public static final String CREATED_TIME = "created_time";

    /**
     * 保存专业认证和语言能力
     */
    public static final String CERTIFICATE_LEVEL = "certificate_level";
    public static final String MASTER_DEGREE = "master_degree";
    public static final String LANGUAGE_TYPE = "language_type";
    public static final String EN = "en";
    public static final String JP = "jp";
    public static final String IELTS = "ielts";
    public static final String TOEIC = "toeic";
    public static final String GMAT = "gmat";
    public static final String GRE = "gre";
    public static final String TOEFL = "toefl";
    public static final String LSABILITY = "lsability";

    public static final String RWABILITY = "rwability";
    /**
     * Preference key holding the language-ability array that CreatedLanguageAbilityCacheDaoImp
     * reads and rewrites.
     */
    public static final String DEFAULT_KEY_LANGUAGE = "created_language_ability_cache";

    /**
     * 保存专业认证和语言能力
     */
    public static final String CERTIFICATE_NAME = "certificate_name";
    public static final String CERTIFICATE_DATE = "certificate_date";
    public static final String CERTIFICATE_SHOW = "certificate_show";
    public static final String DEFAULT_KEY_WORK = "created_work_experience_cache";

    /**
     * 学生获奖
     */
    public static final String DEFAULT_KEY_STUDENTS_AWARD = "created_students_award_cache";

    /**
     * 学校职务
     */
    public static final String DEFAULT_KEY_SCHOOL_OFFICE = "created_school_office_cache";

    /**
     * 实习经验
     */
    public static final String DEFAULT_KEY_PRACTICAL_EXPERIENCE = "created_practical_experience_cache";

    /**
     * 培训经历
     */
    public static final String DEFAULT_KEY_TRAINED = "created_trained_experience_cache";

    /**
     * 项目经历
     */
    public static final String DEFAULT_KEY_PROJECT_EXPERIENCE = "created_project_experience_cache";

    /**
     * 其它语言字段
     */

    public static final String DEFAULT_KEY_LANGUAGE_OTHER = "created_language_ability_other_cache";
    /**
     * 工作表现
     */

    public static final String EXTEND = "extend";
    public static final String DEGREE = "degree";
    public static final String DEPARTMENT = "department";
    public static final String SUBORDINATE = "subordinate";
    public static final String REPORT_LINE = "report_line";
    public static final String JOB_DESC = "job_desc";
    /**
     * Same string as ACHIEVEMENT below, so both constants map to one JSON field.
     */
    public static final String PROJECT_YE = "achievement";
    public static final String PROJECT_DES = "project_describe";
    public static final String PROJECT_NAME = "project_name";
    public static final String PROJECT_WORK = "duty";
    public static final String JOB_START_DATE = "job_start_date";
    public static final String JOB_END_DATE = "job_end_date";

    /**
     * 学生获奖
     */
    public static final String TITLE = "title";
    public static final String TITLE_SHOW = "title_show";
    public static final String TITLE_DESCRIBE = "title_describe";
    public static final String CREATED_TIME_STUDENTS_AWARD = "created_time";

    /**
     * 学校职务
     */
    public static final String ACHIEVEMENT = "achievement";
    public static final String CREATED_TIME_SCHOOL_OFFICE = "created_time";

    /**
     * 实习经验
     */
    public static final String PRACTICE_START_DATE = "practice_start_date";
    public static final String PRACTICE_END_DATE = "practice_end_date";
    public static final String PRACTICE_NAME = "practice_name";
    public static final String PRACTICE_DESCRIBE = "practice_describe";
    public static final String PRACTICE_SHOW = "practice_show";
    public static final String CREATED_TIME_PRACTICAL_EXPERIENCE = "created_time";
    /**
     * 培训经历
     */

    public static final String TRAIN_START_DATE = "train_start_date";
    public static final String TRAIN_END_DATE = "train_end_date";
    public static final String TRAIN_CERTIFICATION = "train_certification";
    public static final String TRAIN_ORGANIZATION = "train_organization";
    public static final String TRAIN_DETAIL = "train_detail";
    public static final String TRAIN_COURSE = "train_course";
    public static final String TRAIN_ADDRESS = "train_address";
    public static final String CREATED_TIME_TRAINED = "created_time";

    /**
     * 项目经历
     */
    public static final String CREATED_TIME_PROJECT_EXPERIENCE = "created_time";

    /**
     * 其它语言字段
     */
    public static final String STUDY_ABROAD = "study_abroad";
    public static final String REFERENCE = "reference";
    public static final String LEAVE_REASON = "leave_reason";
    public static final String CREATED_TIME_LANGUAGE_OTHER = "created_time";

    /**
     *工作表现
     */

    public static final String CREATED_TIME_WORK = "created_time";
    public static final String IS_SHOW = "is_show";
    public static final String CREATED_TIME_LANGUAGE = "created_time";

}
