/*
 * Enumerates nine job option kinds, from depart and job through to salary.
 */
package com.pelrotia.common.api;

public enum JobOptionType {
    depart, job,city,category,type,industry_category,education,work_experience,salary
}
