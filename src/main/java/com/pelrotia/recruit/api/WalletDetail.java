package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class WalletDetail extends AbsApiData {
    public String  create_time;//交易时间
    public String  order_info_id;//订单号
    public String  amount;//金额；
    public String  paymethod;//支付方式：1微信,2支付宝,3通联
    public String order_type;//交易类型：0交易，1充值积分，2使用积分
    /**
     * status and order_type are string codes. amount is text too, so parse it before doing any
     * arithmetic.
     */
    public String  status;//0交易中, 转账中, 1成功，2失败
    public String order_type_name;//积分充值和积分使用之类
    public String order_description;//交易描述
    public String order_number;//第三方订单号
}
