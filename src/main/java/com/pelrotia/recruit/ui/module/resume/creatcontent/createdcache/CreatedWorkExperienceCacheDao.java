/*
 * Cache operations for work-experience entries: insert or replace one, read the whole list, and
 * clear.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import com.pelrotia.recruit.api.CreatedWorkExperience;

import java.util.List;

public interface CreatedWorkExperienceCacheDao {

    void delCache();

    /**
     * 插入业务相关类型的数据
     */
    void insertAction(CreatedWorkExperience bean);

    /**
     * 查询整个缓存
     */
    List<CreatedWorkExperience> selectCache();
}
