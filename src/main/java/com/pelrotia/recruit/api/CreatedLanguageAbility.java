/*
 * One language-ability record as seven public strings, keyed by language_id. It implements
 * Serializable, and all its String fields serialize.
 */
package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

import java.io.Serializable;

public class CreatedLanguageAbility extends AbsApiData implements Serializable {

    public String language_id;
    public String language_type;
    public String lsability;
    public String rwability;
    public String master_degree;
    public String created_time;
    public String extend;

}
