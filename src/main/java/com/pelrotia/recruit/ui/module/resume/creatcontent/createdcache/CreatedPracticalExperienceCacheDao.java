/*
 * Contract for the practice-experience draft cache: add or replace an entry, read all, clear.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedPracticalExperience;

import java.util.List;

public interface CreatedPracticalExperienceCacheDao {

    void insertAction(CreatedPracticalExperience bean);

    List<CreatedPracticalExperience> selectCache();

    void delCache();


}
