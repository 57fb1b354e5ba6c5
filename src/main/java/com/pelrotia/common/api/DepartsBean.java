/*
 * Holds a department id and name, with a nested Departs class of the same shape.
 */
package com.pelrotia.common.api;

public class DepartsBean extends AbsApiData {

    public String department_id;
    public String name;


    /**
     * This is a non-static inner class, so each instance must be created through an enclosing
     * DepartsBean.
     */
    public class Departs extends AbsApiData {
        public String department_id;
        public String name;
    }
}
