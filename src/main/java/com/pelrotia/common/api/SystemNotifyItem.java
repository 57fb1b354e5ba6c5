/*
 * Holds a system notice's title, a long date and a buildno string.
 */
package com.pelrotia.common.api;

public class SystemNotifyItem extends AbsApiData {

	public String title;
	public long date;
	public String buildno;
}
