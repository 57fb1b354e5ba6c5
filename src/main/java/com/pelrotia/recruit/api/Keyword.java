/*
 * A keyword title tagged with a numeric type giving its category.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class Keyword extends AbsApiData{
    public int type;//1：companySKill 擅长的编程语言，2：job_keywords:职位关键词，3：关注的职位,4：积极的职业
    public String title;
}
