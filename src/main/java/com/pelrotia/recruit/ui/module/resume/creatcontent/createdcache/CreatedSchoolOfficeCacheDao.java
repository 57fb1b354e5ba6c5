/*
 * Operations a cache of CreatedSchoolOffice items offers: insertAction takes one bean, selectCache
 * returns a list, delCache takes nothing.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedSchoolOffice;

import java.util.List;

public interface CreatedSchoolOfficeCacheDao {
    public void insertAction(CreatedSchoolOffice bean);

    public List<CreatedSchoolOffice> selectCache();

    public void delCache();

}
