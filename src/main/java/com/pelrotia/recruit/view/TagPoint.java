/*
 * Holds a title, salary and age string with an x, y position.
 */
package com.pelrotia.recruit.view;

public class TagPoint {
    public String title;
    public String salary;
    public String age;
    public float x;
    public float y;
}
