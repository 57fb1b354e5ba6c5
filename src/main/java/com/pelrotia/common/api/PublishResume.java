/*
 * Holds one published resume reference; every field, including is_free, is a String.
 */
package com.pelrotia.common.api;

public class PublishResume extends AbsApiData{
 public String resume_format;
 public String resume_id;
 public String resource_id;
 public String send_date;
 public String resume_type;
 public String is_free;
}
