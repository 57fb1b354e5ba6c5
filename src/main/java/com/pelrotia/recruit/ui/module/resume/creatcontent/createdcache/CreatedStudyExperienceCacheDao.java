/*
 * Operations a cache of CreatedStudyExperience items offers: insertAction takes one bean,
 * selectCache returns a list, delCache takes nothing.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedStudyExperience;

import java.util.List;

public interface CreatedStudyExperienceCacheDao {
    public void insertAction(CreatedStudyExperience bean);

    public List<CreatedStudyExperience> selectCache();

    public void delCache();

}
