/*
 * Holds one talent assessment's listing details, with report_url exposed through a trimming
 * getter.
 */
package com.pelrotia.recruit.api;

import android.text.TextUtils;

import com.pelrotia.common.api.AbsApiData;

public class TalentAssess extends AbsApiData {
    public String id;//测评id
    public String name;//测评名称
    public String price;//测评价格
    public String img_url;//测评扫描图片文件地址
    public String report_url;//测评报告文件地址
    public String url;//测评跳转地址
    public String status;//测评状态（1：文义标准工信部认可等 2：≥8万人已测评）
    public String introduction;//测评介绍

    public String getReport_url() {
        if (!TextUtils.isEmpty(report_url)) {
            StringBuffer sb = new StringBuffer(report_url);
            // Drops only the first character, so "/r/a.pdf" becomes "r/a.pdf"; the field itself
            // stays unchanged, and null or "" is returned as is.
            sb.deleteCharAt(0);
            return sb.toString();
        }
        return report_url;
    }
}
