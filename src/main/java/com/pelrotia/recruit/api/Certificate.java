/*
 * One certificate entry as five public strings (name, level, date, show and extend) with no
 * methods.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class Certificate extends AbsApiData {

    public String certificate_name;
    public String certificate_level;
    public String certificate_date;
    public String certificate_show;
    public String extend;
}
