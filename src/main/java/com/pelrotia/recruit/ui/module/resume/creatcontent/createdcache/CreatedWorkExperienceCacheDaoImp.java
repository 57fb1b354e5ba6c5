/*
 * Stores created work-experience entries as a single JSON array string under
 * created_work_experience_cache through CreatedCacheUtil, with created_time as each entry's
 * identity. insertAction merges one bean into that array, replacing a same-time entry in its slot
 * or appending, and deleteItem drops one time. Both rebuild the full array and write it back, and
 * selectCache parses it into CreatedWorkExperience objects. deleteItem and getCommunityStr are
 * public here but are not part of CreatedWorkExperienceCacheDao.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedWorkExperienceCacheDaoImp implements CreatedWorkExperienceCacheDao {


    private String TAG = "创建缓存";
    /**
     * Stays null after the no-arg constructor, and is handed to CreatedCacheUtil.getInstance on
     * every read and write.
     */
    private Context context;

    public CreatedWorkExperienceCacheDaoImp() {
    }

    public CreatedWorkExperienceCacheDaoImp(Context context) {
        this.context = context;
    }

    @Override
    public void insertAction(CreatedWorkExperience bean) {
        // A stored "[]" counts as empty, so the bean is written as a new one-element array; both
        // branches call convertStrToJson identically.
        String commJson = getCommunityStr();

        if ("[]".equals(commJson)) commJson = "";

        if (!TextUtils.isEmpty(commJson)) {
            if (convertStrToJson(commJson, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        } else {
            if (convertStrToJson(commJson, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        }

    }

    /**
     * 从缓存获取创建的工作经历
     */

    @Override
    public List<CreatedWorkExperience> selectCache() {
        // With no stored value the empty default yields null from getCreatedCache, so callers get
        // null, not an empty list.
        String commJson = CreatedCacheUtil.getInstance(context).getCreatedCache("created_work_experience_cache", "");

        return getCreatedCache(commJson);


    }

    @Override
    public void delCache() {

        // Calls removeAllCreatedCache without naming created_work_experience_cache; what it
        // removes is decided inside CreatedCacheUtil.
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }


    /**
     * 获取创建缓存的字符串
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_work_experience_cache", "");

    }


    /**
     * 删除其中的一个创建的缓存
     *
     * @param id
     */
    public void deleteItem(String id) {

        String commJson = getCommunityStr();

        // A LinkedHashMap keyed by created_time drops the matching entry, keeps one per duplicate
        // time, and keeps the stored order.
        Map<String, Object> maps = new LinkedHashMap<>();

        try {
            if (!TextUtils.isEmpty(commJson)) {
                // Bad JSON, a non-object element, a missing created_time or a null id throws into
                // the empty catch, so nothing is written.
                JSONArray jsonArray = new JSONArray(commJson);

                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String created_time = jsonObject.getString("created_time");
                    if (!id.equals(created_time)) {
                        maps.put(created_time, jsonObject);
                    }

                }

                JSONArray json = new JSONArray();
                for (Map.Entry<String, Object> entry : maps.entrySet()) {
                    json.put(entry.getValue());
                }
                // Removing the only entry writes "[]", which insertAction then handles as an empty
                // cache.
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_work_experience_cache", json.toString());


            }
        } catch (Exception e) {

        }

    }


    /**
     * Returns true once the merged array is stored, false on any exception. Example: stored [A(5),
     * B(7)] and bean time 7 build {5: A, 7: null}, and put(7, new) keeps the second slot, giving
     * [A, new]; bean time 9 gives [A, B, new].
     */
    private boolean convertStrToJson(String commJson, CreatedWorkExperience bean) {

        String id = bean.created_time;
        Map<String, Object> maps = new LinkedHashMap<>();
        try {
            if (!TextUtils.isEmpty(commJson)) {
                JSONArray jsonArray = new JSONArray(commJson);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String created_time = jsonObject.getString("created_time");
                    // Calls equals on id, so a bean whose created_time is null throws a
                    // NullPointerException here once the store has entries, and the catch returns
                    // false.
                    if (!id.equals(created_time)) {
                        maps.put(created_time, jsonObject);
                    } else {
                        // The placeholder reserves this time's position and is always overwritten
                        // by the put after the loop.
                        maps.put(created_time, null);
                    }

                }
                // Fails only for a whitespace-only array like "[ ]"; the method then writes
                // nothing but still returns true.
                if (jsonArray.length() > 0) {
                    JSONArray json = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    // Only the fields put here are cached, and the empty-store branch repeats the
                    // same list, so a new field must be added in both places.
                    jsonObject1.put("created_time", bean.created_time);
                    jsonObject1.put("job_start_date", bean.job_start_date);//开始时间
                    jsonObject1.put("job_end_date", bean.job_end_date);//结束时间
                    jsonObject1.put("company", bean.company);//公司
                    jsonObject1.put("jobtype", bean.jobtype);//职位
                    jsonObject1.put("jobpalce", bean.jobpalce);//工作地点
                    jsonObject1.put("job_desc", bean.job_desc);//工作描述
                    jsonObject1.put("industry", bean.industry);//行业
                    jsonObject1.put("department", bean.department);//部门
                    jsonObject1.put("company_size", bean.company_size);//公司规模
                    jsonObject1.put("company_type", bean.company_type);//公司类型
                    jsonObject1.put("report_line", bean.report_line);//汇报链路
                    jsonObject1.put("subordinate", bean.subordinate);//下属
                    jsonObject1.put("reference", bean.reference);//推荐人
                    jsonObject1.put("leave_reason", bean.leave_reason);//离职原因
                    jsonObject1.put("achievement", bean.achievement);//工作业绩
                    jsonObject1.put("is_overseas", bean.is_overseas);//是否海外
                    maps.put(id, jsonObject1);

                    // Output order follows the stored order, so the edited entry stays where it
                    // was.
                    for (Map.Entry<String, Object> entry : maps.entrySet()) {
                        json.put(entry.getValue());
                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_work_experience_cache", json.toString());
                }
            } else {
                // No stored entries: the saved array contains just this bean.
                JSONArray json = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("created_time", bean.created_time);
                jsonObject.put("job_start_date", bean.job_start_date);//开始时间
                jsonObject.put("job_end_date", bean.job_end_date);//结束时间
                jsonObject.put("company", bean.company);//公司
                jsonObject.put("jobtype", bean.jobtype);//职位
                jsonObject.put("jobpalce", bean.jobpalce);//工作地点
                jsonObject.put("job_desc", bean.job_desc);//工作描述
                jsonObject.put("industry", bean.industry);//行业
                jsonObject.put("department", bean.department);//部门
                jsonObject.put("company_size", bean.company_size);//公司规模
                jsonObject.put("company_type", bean.company_type);//公司类型
                jsonObject.put("report_line", bean.report_line);//汇报链路
                jsonObject.put("subordinate", bean.subordinate);//下属
                jsonObject.put("reference", bean.reference);//推荐人
                jsonObject.put("leave_reason", bean.leave_reason);//离职原因
                jsonObject.put("achievement", bean.achievement);//工作业绩
                jsonObject.put("is_overseas", bean.is_overseas);//是否海外
                maps.put(id, jsonObject);

                for (Map.Entry<String, Object> entry : maps.entrySet()) {
                    json.put(entry.getValue());
                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_work_experience_cache", json.toString());
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An empty string gives null; otherwise GsonUtils parses the array into the list type captured
     * by the anonymous TypeToken.
     */
    private List<CreatedWorkExperience> getCreatedCache(String json) {
        List<CreatedWorkExperience> maybeList = null;
        if (!TextUtils.isEmpty(json)) {
            maybeList = GsonUtils.getListObjectFromJSON(json, new TypeToken<List<CreatedWorkExperience>>() {
            });

        }
        return maybeList;

    }

}
