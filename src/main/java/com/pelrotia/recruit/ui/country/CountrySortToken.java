/*
 * Holds three sort-related strings, each starting empty rather than null.
 */
package com.pelrotia.recruit.ui.country;

public class CountrySortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
    public String chName = "";
}
