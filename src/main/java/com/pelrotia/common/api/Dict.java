/*
 * Holds a dictionary option with a parent link in pDict and selection state in subSelect and
 * isAll. Its getters return an empty string in place of a null id or name, and equality compares
 * ids only.
 */
package com.pelrotia.common.api;

public class Dict extends AbsApiData {

    public String id;
    public String name;
    public String pid;
    public String title;
    public String referCode;
    public String jobTitle;
    public Dict pDict;

    public int subSelect;
    public boolean isAll;


    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Two Dicts are equal when they are the same object, or when both are exactly this class and
     * this id is non-null and equal to the other's. For example, two Dicts with id "7" are equal,
     * but two distinct Dicts with null ids are not.
     */
    @Override
    public boolean equals(Object object) {
        boolean same = false;

        if (this == object) {
            same = true;
        } else if (object != null && getClass() == object.getClass()) {
            Dict dict = (Dict) object;
            same = id != null && id.equals(dict.id);
        }

        return same;
    }
}
