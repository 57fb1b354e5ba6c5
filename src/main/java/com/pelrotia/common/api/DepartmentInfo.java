/*
 * Holds indus_id and indus_name as strings; Indus uses the same names but keeps indus_id as a
 * long.
 */
package com.pelrotia.common.api;

public class DepartmentInfo extends AbsApiData{

	
	public String indus_id;
	public String indus_name;
}
