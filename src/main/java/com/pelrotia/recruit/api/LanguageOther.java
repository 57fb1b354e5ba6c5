package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 英语水平
 */
public class LanguageOther extends AbsApiData {

    /**
     * Each field holds one test score or level as text; any field left unset stays null.
     */
    public String en; //英语四级六级
    public String gmat; //GMAT
    public String toefl; //TOEFL
    public String ielts; //IELTS
    public String gre; //GRE
    public String jp; //日语1 2等
    public String extend;
    public String toeic;
}
