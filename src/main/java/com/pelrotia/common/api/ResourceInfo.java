/*
 * Holds an amount and a resume count, both as strings.
 */
package com.pelrotia.common.api;

public class ResourceInfo extends AbsApiData{
public String amount;
public String resume_count;
}
