package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class UserInfo extends AbsApiData {


    public String name; // 申请人姓名;
    /**
     * sex and age are strings; sex uses the text "1" or "2".
     */
    public String sex; // 性别 1男 2女;
    public String age; // 年龄;
    public String address; // 通讯地址;
    public String photo; // 个人照片名称+后缀名 例如123.jpg;
    public String qq;
    public String weixin;
}
