/*
 * Language test scores as public strings, one per test, plus language_other_id and created_time.
 * Unlike CreatedLanguageAbility, it does not implement Serializable.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class CreatedOtherLanguageAbility extends AbsApiData {

    public String language_other_id;
    public String ielts;
    public String toefl;
    public String toeic;
    public String gmat;
    public String gre;
    public String jp;
    /**
     * 英语等级
     */
    public String en;
    public String created_time;
}
