/*
 * Holds study-experience entries as a single JSON array string stored by CreatedCacheUtil under
 * created_study_experience_cache, each entry keyed by its created_time. The object keeps only its
 * Context: methods re-read the text on each call, and a change rewrites the entire array.
 * convertStrToJson, reached from insertAction, swaps a same-time entry in place or appends a new
 * one; deleteItem drops entries by created_time; selectCache decodes the text with GsonUtils.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedStudyExperienceCacheDaoImp implements CreatedStudyExperienceCacheDao {

    /**
     * Forwarded to CreatedCacheUtil.getInstance for each storage access; left null by the no-arg
     * constructor.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedStudyExperienceCacheDaoImp() {

    }

    public CreatedStudyExperienceCacheDaoImp(Context context) {
        this.context = context;
    }

    /**
     * Saves one study entry; whether convertStrToJson succeeded is logged and not returned.
     */
    @Override
    public void insertAction(CreatedStudyExperience bean) {
        String oldStr = getCommunityStr();
        // Blanking "[]" lets convertStrToJson build a new single-entry array rather than parse an
        // empty one.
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
     * Null, not an empty list, when nothing is stored.
     */
    @Override
    public List<CreatedStudyExperience> selectCache() {
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache("created_study_experience_cache", "");

        return getCreatedCache(str);
    }

    /**
     * Clears through CreatedCacheUtil.removeAllCreatedCache, not by rewriting this key.
     */
    @Override
    public void delCache() {
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    /**
     * Stored JSON text, or "" when the key is missing; the starting point for inserts and deletes.
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_study_experience_cache", "");
    }


    /**
     * Drops entries whose created_time equals id: stored [s1, s2, s3] with id s2 becomes [s1, s3].
     * Blank storage writes nothing, and a parse error or an entry without created_time is caught
     * silently with the cache untouched.
     */
    public void deleteItem(String id) {

        String oldStr = getCommunityStr();
        // Because entries are keyed by created_time, stored duplicates of one time are written
        // back once, as the later object in the earlier slot.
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
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                // If id matched all entries, "[]" is written instead of removing the key.
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_study_experience_cache", array1.toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Writes oldStr's entries back with bean merged in and returns true unless an exception is
     * thrown. Example: times [t1, t2] and a bean with t1 give [new t1, t2]; a bean with t3 gives
     * [t1, t2, new t3].
     */
    private boolean convertStrToJson(String oldStr, CreatedStudyExperience bean) {
        String createTime = bean.created_time;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(oldStr)) {
                JSONArray array = new JSONArray(oldStr);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject json = array.getJSONObject(i);
                    // getString throws if created_time is missing, ending in the catch with false
                    // and no write.
                    String time = json.getString("created_time");
                    if (!time.equals(createTime)) {
                        map.put(time, json);
                    } else {
                        // Putting null first fixes this time's slot so the new object can take it
                        // later.
                        map.put(time, null);
                    }

                }
                // Non-blank text holding no elements writes nothing and still reports success.
                if (array.length() > 0) {
                    JSONArray array1 = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    // Eight bean fields are copied; Android's JSONObject.put removes a key given a
                    // null value, so null fields are absent.
                    jsonObj.put("created_time", bean.created_time);
                    jsonObj.put("edu_start_date", bean.edu_start_date);
                    jsonObj.put("edu_end_date", bean.edu_end_date);
                    jsonObj.put("school_name", bean.school_name);

                    jsonObj.put("degree", bean.degree);
                    jsonObj.put("major", bean.major);
                    jsonObj.put("major_describe", bean.major_describe);
                    jsonObj.put("study_abroad", bean.study_abroad);

                    // Fills the placeholder when the time matched, otherwise appends.
                    map.put(createTime, jsonObj);
                    // The stored order is kept, so an edited entry stays where it was.
                    for (Map.Entry<String, Object> myentry : map.entrySet()) {
                        array1.put(myentry.getValue());

                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_study_experience_cache", array1.toString());
                }
            } else {
                JSONArray array1 = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("created_time", bean.created_time);
                jsonObj.put("edu_start_date", bean.edu_start_date);
                jsonObj.put("edu_end_date", bean.edu_end_date);
                jsonObj.put("school_name", bean.school_name);

                jsonObj.put("degree", bean.degree);
                jsonObj.put("major", bean.major);
                jsonObj.put("major_describe", bean.major_describe);
                jsonObj.put("study_abroad", bean.study_abroad);

                map.put(createTime, jsonObj);
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_study_experience_cache", array1.toString());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Blank str returns null; other text is parsed by GsonUtils into a list whose element type
     * comes from the anonymous TypeToken.
     */
    private List<CreatedStudyExperience> getCreatedCache(String str) {
        List<CreatedStudyExperience> datas = null;
        if (!TextUtils.isEmpty(str)) {
            datas = GsonUtils.getListObjectFromJSON(str,
                    new TypeToken<List<CreatedStudyExperience>>() {
                    });
        }
        return datas;
    }
}
