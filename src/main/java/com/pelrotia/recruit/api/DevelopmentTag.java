/*
 * Three public strings, title, salary and age; it extends no base class.
 */
package com.pelrotia.recruit.api;

public class DevelopmentTag {

    public String title;
    public String salary;
    public String age;
}
