/*
 * Three public strings, title, length and href, with no methods.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class CourseItem extends AbsApiData{
    public String title;
    public String length;
    public String href;
}
