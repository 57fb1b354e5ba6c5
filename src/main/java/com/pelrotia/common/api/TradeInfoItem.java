/*
 * Holds one trade's amount, name and description as strings.
 */
package com.pelrotia.common.api;

public class TradeInfoItem extends AbsApiData{
		public String amount;
		public String name;
		public String discription;
		public String time;//交易时间
}
