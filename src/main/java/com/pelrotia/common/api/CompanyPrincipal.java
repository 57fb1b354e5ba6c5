/*
 * Holds a user id, name and photo, the same field layout as CompanyContact.
 */
package com.pelrotia.common.api;

public class CompanyPrincipal extends AbsApiData{
    public String userid;
    public String name;
    public String photo;
}
