package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 语言水平
 */
public class Language extends AbsApiData {

    /**
     * Both abilities are code strings, not display text.
     */
    public String lsability; //听说能力 代码见文档;
    public String rwability; //读写能力 代码见文档;
    public String extend;
}
