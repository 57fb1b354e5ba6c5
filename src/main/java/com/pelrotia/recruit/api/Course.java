/*
 * Three public strings, title, img and href, with no methods.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class Course extends AbsApiData{
    public String title;
    public String img;
    public String href;
}
