/*
 * Contract for the other-language draft cache: add or replace an entry, read all, clear.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedOtherLanguageAbility;

import java.util.List;

public interface CreatedLanguageAbilityOtherCacheDao {

    void insertAction(CreatedOtherLanguageAbility bean);

    List<CreatedOtherLanguageAbility> selectCache();

    void delCache();


}
