/*
 * Callback that receives a list of ScheduleisExist items to refresh with.
 */
package com.pelrotia.common.view.calendar;

import com.pelrotia.common.api.ScheduleisExist;

import java.util.List;

public interface RefreshFragment {
	
	void refresh(List<ScheduleisExist> list);
}
