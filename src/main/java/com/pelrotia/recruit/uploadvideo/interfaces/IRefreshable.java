/*
 * Declares one no-argument, no-result callback, refresh, for implementers to define.
 */
package com.pelrotia.recruit.uploadvideo.interfaces;

public interface IRefreshable {

	void refresh();
	
}
