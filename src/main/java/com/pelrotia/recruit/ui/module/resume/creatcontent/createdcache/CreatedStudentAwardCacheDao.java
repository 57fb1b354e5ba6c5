/*
 * Operations a cache of CreatedStudentAward items offers: insertAction takes one bean, selectCache
 * returns a list, delCache takes nothing.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedStudentAward;

import java.util.List;

public interface CreatedStudentAwardCacheDao {
    public void insertAction(CreatedStudentAward bean);

    public List<CreatedStudentAward> selectCache();

    public void delCache();

}
