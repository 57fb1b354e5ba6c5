/*
 * Holds a department id and name pair.
 */
package com.pelrotia.common.api;

public class EditDepartmentBean extends AbsApiData {
    public String department_id;
    public String name;
}
