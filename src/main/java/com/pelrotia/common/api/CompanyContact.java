/*
 * Holds a company contact as a user id, a name and a photo string.
 */
package com.pelrotia.common.api;

public class CompanyContact extends AbsApiData {
	public String userid;
	public String name;
	public String photo;
}
