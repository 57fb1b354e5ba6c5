/*
 * Holds one recommendation row: amount, invite mobile, invite id and account name.
 */
package com.pelrotia.common.api;

public class RecommendListBean extends AbsApiData {
    public String amount;
    public String invite_mobile;
    public String invite_id;
    public String account_name;
}
