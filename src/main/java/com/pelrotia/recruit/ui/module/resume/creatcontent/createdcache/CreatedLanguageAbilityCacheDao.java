/*
 * Contract for the language-ability draft cache: add or replace an entry, read the list, clear.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedLanguageAbility;

import java.util.List;

public interface CreatedLanguageAbilityCacheDao {

    void insertAction(CreatedLanguageAbility bean);

    List<CreatedLanguageAbility> selectCache();

    void delCache();


}
