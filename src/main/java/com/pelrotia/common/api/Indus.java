/*
 * Holds indus_id as a long together with its indus_name string.
 */
package com.pelrotia.common.api;

public class Indus extends AbsApiData{

	public long indus_id;
	public String indus_name;
}
