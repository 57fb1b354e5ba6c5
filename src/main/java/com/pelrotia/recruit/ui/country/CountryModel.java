/*
 * Holds one country entry built from a name, number and sort key. The photo is left for callers to
 * set.
 */
package com.pelrotia.recruit.ui.country;

import android.graphics.drawable.Drawable;

public class CountryModel {
    public String countryName;
    public String countryNumber;
    public String simpleCountryNumber;
    public String countrySortKey;
    public Drawable contactPhoto;

    public CountryModel(String name, String number, String sortKey) {
        this.countryName = name;
        this.countryNumber = number;
        this.countrySortKey = sortKey;
        // A null number leaves simpleCountryNumber null. Otherwise hyphens and whitespace are
        // removed, so "+44 20-7" becomes "+44207".
        if (this.countryNumber != null)
            this.simpleCountryNumber = this.countryNumber.replaceAll("\\-|\\s",
                    "");
    }

}
