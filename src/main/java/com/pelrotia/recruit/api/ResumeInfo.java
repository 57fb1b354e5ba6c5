/*
 * Record holding only a resume's name, as an AbsApiData subtype.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class ResumeInfo extends AbsApiData {


    public String resume_name; // 简历名称;
}
