/*
 * Keeps project-experience entries as one JSON array string that CreatedCacheUtil stores under
 * created_project_experience_cache, each entry identified by its created_time. Methods read that
 * string fresh, and any change rewrites the whole array, so the object holds no state beyond its
 * Context. insertAction merges a bean through convertStrToJson, deleteItem filters entries by
 * created_time, and selectCache turns the text back into beans via GsonUtils.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedProjectExperience;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedProjectExperienceCacheDaoImp implements CreatedProjectExperienceCacheDao {

    /**
     * Passed to CreatedCacheUtil.getInstance for each storage access; the no-arg constructor
     * leaves it null.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedProjectExperienceCacheDaoImp() {

    }

    public CreatedProjectExperienceCacheDaoImp(Context context) {
        this.context = context;
    }

    /**
     * Adds or replaces one entry; success or failure is only logged, never returned to the caller.
     */
    @Override
    public void insertAction(CreatedProjectExperience bean) {
        String oldStr = getCommunityStr();
        // A stored "[]" is blanked so convertStrToJson writes a fresh one-element array instead of
        // merging.
        if ("[]".equals(oldStr)) {
            oldStr = "";
        }
        if (!TextUtils.isEmpty(oldStr)) {
            if (convertStrToJson(oldStr, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        } else {
            if (convertStrToJson(oldStr, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        }
    }

    /**
     * Returns null rather than an empty list when nothing is stored under the key.
     */
    @Override
    public List<CreatedProjectExperience> selectCache() {
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache("created_project_experience_cache", "");

        return getCreatedCache(str);
    }

    /**
     * Delegates to CreatedCacheUtil.removeAllCreatedCache instead of writing this class's key.
     */
    @Override
    public void delCache() {
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    /**
     * Raw stored JSON text, or "" when the key is absent; insertAction and deleteItem both start
     * from it.
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_project_experience_cache", "");
    }

    /**
     * Removes every entry whose created_time equals id, e.g. stored times [a, b, c] with id b are
     * rewritten as [a, c]. Empty storage writes nothing; a parse error or an entry without
     * created_time is swallowed and leaves the cache as it was.
     */
    public void deleteItem(String id) {

        String oldStr = getCommunityStr();
        // Keyed by created_time, so two stored entries sharing a time collapse into one: the later
        // object, in the earlier position.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try {
            if (!TextUtils.isEmpty(oldStr)) {
                JSONArray array = new JSONArray(oldStr);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject json = array.getJSONObject(i);
                    String time = json.getString("created_time");
                    if (!time.equals(id)) {
                        map.put(time, json);
                    }

                }
                JSONArray array1 = new JSONArray();
                // LinkedHashMap iteration keeps the written order the same as stored.
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                // When id matched every entry this writes "[]" rather than clearing the key.
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_project_experience_cache", array1.toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Merges bean into the array parsed from oldStr and writes it back, returning true only if no
     * exception occurred. Example: stored times [1, 2, 3] and a bean with time 2 give [1, new 2,
     * 3]; a bean with time 4 gives [1, 2, 3, new 4].
     */
    private boolean convertStrToJson(String oldStr, CreatedProjectExperience bean) {
        String createTime = bean.created_time;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(oldStr)) {
                JSONArray array = new JSONArray(oldStr);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject json = array.getJSONObject(i);
                    // getString throws when an entry lacks created_time, which jumps to the catch
                    // and returns false with nothing written.
                    String time = json.getString("created_time");
                    if (!time.equals(createTime)) {
                        map.put(time, json);
                    } else {
                        // A null placeholder reserves this key's slot in the insertion order so
                        // the new object put below lands where the old one was.
                        map.put(time, null);
                    }

                }
                if (array.length() > 0) {
                    JSONArray array1 = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    // Only the bean's nine listed fields are copied; Android's JSONObject.put
                    // removes a key whose value is null, so null fields are left out.
                    jsonObj.put("created_time", bean.created_time);
                    jsonObj.put("start_date", bean.start_date);
                    jsonObj.put("end_date", bean.end_date);
                    jsonObj.put("project_name", bean.project_name);

                    jsonObj.put("compname", bean.compname);
                    jsonObj.put("project_title", bean.project_title);
                    jsonObj.put("project_describe", bean.project_describe);
                    jsonObj.put("duty", bean.duty);
                    jsonObj.put("achievement", bean.achievement);

                    // Overwrites the placeholder when createTime matched, keeping its position;
                    // otherwise the entry is appended after all stored ones.
                    map.put(createTime, jsonObj);
                    // The stored order is kept, so an edited entry stays where it was.
                    for (Map.Entry<String, Object> myentry : map.entrySet()) {
                        array1.put(myentry.getValue());

                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_project_experience_cache", array1.toString());
                }
            } else {
                JSONArray array1 = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("created_time", bean.created_time);
                jsonObj.put("start_date", bean.start_date);
                jsonObj.put("end_date", bean.end_date);
                jsonObj.put("project_name", bean.project_name);

                jsonObj.put("compname", bean.compname);
                jsonObj.put("project_title", bean.project_title);
                jsonObj.put("project_describe", bean.project_describe);
                jsonObj.put("duty", bean.duty);
                jsonObj.put("achievement", bean.achievement);

                map.put(createTime, jsonObj);
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_project_experience_cache", array1.toString());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Blank text yields null without calling Gson; otherwise GsonUtils parses a list whose element
     * type the anonymous TypeToken subclass carries.
     */
    private List<CreatedProjectExperience> getCreatedCache(String str) {
        List<CreatedProjectExperience> datas = null;
        if (!TextUtils.isEmpty(str)) {
            datas = GsonUtils.getListObjectFromJSON(str,
                    new TypeToken<List<CreatedProjectExperience>>() {
                    });
        }
        return datas;
    }
}
