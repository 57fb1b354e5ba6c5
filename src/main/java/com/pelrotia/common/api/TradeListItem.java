/*
 * Holds one serializable trade list row with name, time, amount, description, order id, operator
 * and remark, all strings.
 */
package com.pelrotia.common.api;

import java.io.Serializable;

public class TradeListItem extends AbsApiData implements Serializable{
		public String name;
		public String time;
		public String amount;
		public String discription;
		public String order_info_id;
		public String optioner;//操作人
		public String remark;//备注
}
