/*
 * Holds one auth entry (its id, name and URL); Role keeps a list of these in its auths field.
 */
package com.pelrotia.common.api;

public class Auth extends AbsApiData{
    public String auth_id;
    public String name;
    public String auth_url;
}
