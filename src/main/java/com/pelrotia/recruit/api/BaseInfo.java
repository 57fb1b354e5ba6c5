/*
 * Holds a person's base resume profile as public strings: status and approval fields, the
 * displayed personal details with the _base suffix, and paired _code values for gender, birth date
 * and work years. It also holds salary and job-seeking situation with their codes. Fifteen fields
 * have getters that treat null, empty or the literal text "null" as absent, overwrite the field
 * itself with "" and return "". Later direct reads of that field therefore also see "". Getters
 * can be called in any order and repeatedly; after the first call each is a plain read.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class BaseInfo extends AbsApiData {
    public String status;
    /**
     * base_id, approval_status and every _code field have no getter, so they are read raw and may
     * still be null or the text "null".
     */
    public String base_id;
    /**
     * 审核状态
     */
    public String approval_status;
    /**
     * 个人信息
     */
    //姓名
    public String fullname_base;
    //性别
    public String gender_base;
    //出生日期
    public String birthdate_base;
    //工作年限
    public String workdate_base;
    //证件类型
    public String cardtype_base;
    //证件号码
    public String cardno_base;
    //婚姻
    public String marry_base;
    //户口所在地
    public String householdreg_base;
    //当前所在地
    public String city_base;
    //移动电话
    public String mobile_base;
    //电子邮箱
    public String email_base;

    //性别 : 男为1 女为2
    public String gender_code;
    //出生日期  2016-04-01
    public String birthdate_code;
    //工作年限  1~2年
    public String workdate_code;
    //现在薪资   6001-8000元/月
    public String current_salary;
    //薪资类型  card_employer：酒店／餐饮工
    public String salary_type;
    public String salary_type_code;
    //求职状态 应届毕业生状态   graduation_status :应届毕业生
    public String situation;
    public String situation_code;

    /**
     * Example: current_salary "null" becomes "" in the field and "" is returned, while
     * "6001-8000元/月" is returned unchanged. The comparison is exact, so "NULL" passes through as
     * is.
     */
    public String getCurrent_salary() {
        if (TextUtils.isEmpty(current_salary) || "null".equals(current_salary)) {
            current_salary = "";
        }
        return current_salary;
    }
    /**
     * Writes back into city_base, so an object shared with other code is changed just by reading
     * it.
     */
    public String getCity_base() {
        if (TextUtils.isEmpty(city_base) || "null".equals(city_base)) {
            city_base = "";
        }
        return city_base;
    }

    public String getGender_base() {
        if (TextUtils.isEmpty(gender_base) || "null".equals(gender_base)) {
            gender_base = "";
        }
        return gender_base;
    }

    public String getFullname_base() {
        if (TextUtils.isEmpty(fullname_base) || "null".equals(fullname_base)) {
            fullname_base = "";
        }
        return fullname_base;
    }

    public String getHouseholdreg_base() {
        if (TextUtils.isEmpty(householdreg_base) || "null".equals(householdreg_base)) {
            householdreg_base = "";
        }
        return householdreg_base;
    }

    public String getStatus() {
        if (TextUtils.isEmpty(status) || "null".equals(status) || "null".equals(status)) {
            status = "";
        }
        return status;
    }

    public String getCardno_base() {
        if (TextUtils.isEmpty(cardno_base) || "null".equals(cardno_base)) {
            cardno_base = "";
        }
        return cardno_base;
    }

    public String getMobile_base() {
        if (TextUtils.isEmpty(mobile_base) || "null".equals(mobile_base)) {
            mobile_base = "";
        }
        return mobile_base;
    }

    public String getEmail_base() {
        if (TextUtils.isEmpty(email_base) || "null".equals(email_base)) {
            email_base = "";
        }
        return email_base;
    }

    public String getBirthdate_base() {
        if (TextUtils.isEmpty(birthdate_base) || "null".equals(birthdate_base)) {
            birthdate_base = "";
        }
        return birthdate_base;
    }

    public String getWorkdate_base() {
        if (TextUtils.isEmpty(workdate_base) || "null".equals(workdate_base)) {
            workdate_base = "";
        }
        return workdate_base;
    }

    public String getMarry_base() {
        if (TextUtils.isEmpty(marry_base) || "null".equals(marry_base)) {
            marry_base = "";
        }
        return marry_base;
    }

    /**
     * Only the displayed salary_type is normalised; salary_type_code stays raw.
     */
    public String getSalary_type() {
        if (TextUtils.isEmpty(salary_type) || "null".equals(salary_type)) {
            salary_type = "";
        }
        return salary_type;
    }
    public String getCardtype_base() {
        if (TextUtils.isEmpty(cardtype_base) || "null".equals(cardtype_base)) {
            cardtype_base = "";
        }
        return cardtype_base;
    }
    /**
     * situation gets the same treatment, while situation_code is left as stored.
     */
    public String getSituation() {
        if (TextUtils.isEmpty(situation) || "null".equals(situation)) {
            situation = "";
        }
        return situation;
    }
}
