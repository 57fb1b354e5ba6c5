/*
 * Callback pair for a chosen date, given as text or as a Date.
 */
package com.pelrotia.common.view.calendar;

import java.util.Date;

public interface OnDateSelectListener {
	
	void onSelected(String dateStr);

	void onSelected(Date date);
}
