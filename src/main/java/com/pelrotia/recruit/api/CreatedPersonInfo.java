package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * Same personal fields as BaseInfo, but without status, base_id, approval_status or the cleaning
 * getters. Any field here may be null or "null" when read.
 */
public class CreatedPersonInfo extends AbsApiData {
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
    //求职状态或应届毕业生  situation:一般就业推荐
    public String situation;
    public String situation_code;
}
