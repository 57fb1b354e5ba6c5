/*
 * Contract for the project-experience draft cache: add or replace an entry, read all, clear.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedProjectExperience;

import java.util.List;

public interface CreatedProjectExperienceCacheDao {

    void insertAction(CreatedProjectExperience bean);

    List<CreatedProjectExperience> selectCache();

    void delCache();


}
