/*
 * Operations a cache of CreatedTrainedExperience items offers: insertAction takes one bean,
 * selectCache returns a list, delCache takes nothing.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedTrainedExperience;

import java.util.List;

public interface CreatedTrainedExperienceCacheDao {
    public void insertAction(CreatedTrainedExperience bean);

    public List<CreatedTrainedExperience> selectCache();

    public void delCache();

}
