/*
 * Bundles a resume id, name and content string as one API data record.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class ThirdResumeInfo extends AbsApiData {
    public String resume_id; // 简历ID( 更新操作传此参);
    public String resume_name; // 简历名称;
    public String resume_info; // 简历尤其内容二进制文件;
}
