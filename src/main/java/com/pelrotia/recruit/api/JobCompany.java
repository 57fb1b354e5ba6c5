package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * All company fields are strings; size and nature hold a number or a code, not display text.
 */
public class JobCompany extends AbsApiData {
    /**
     * 公司ID
     */
    public String company_id;
    /**
     * 公司名
     */
    public String company_name;
    /**
     * 公司描述
     */
    public String company_desc;
    /**
     * 公 司 行 业 ID
     */
    public String company_industry;
    /**
     * 数 值
     */
    public String company_size;
    /**
     * 代 码
     */
    public String company_nature;
    /**
     * 公司地址
     */
    public String company_address;

}
