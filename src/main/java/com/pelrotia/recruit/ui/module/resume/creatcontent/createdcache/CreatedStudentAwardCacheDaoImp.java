/*
 * Persists student-award entries as a JSON array string under created_students_award_cache in
 * CreatedCacheUtil, identifying each entry by created_time. Methods re-read the stored text, and
 * inserts and deletes rewrite the whole array, so nothing is cached in the object itself.
 * insertAction merges a bean via convertStrToJson, deleteItem filters by created_time, and
 * selectCache decodes the text into CreatedStudentAward objects through GsonUtils.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedStudentAward;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedStudentAwardCacheDaoImp implements CreatedStudentAwardCacheDao {

    /**
     * Passed to CreatedCacheUtil.getInstance for each storage access; the no-arg constructor
     * leaves it null.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedStudentAwardCacheDaoImp() {

    }

    public CreatedStudentAwardCacheDaoImp(Context context) {
        this.context = context;
    }

    /**
     * Merges one award into storage and logs whether it worked; callers get no result.
     */
    @Override
    public void insertAction(CreatedStudentAward bean) {
        String oldStr = getCommunityStr();
        // "[]" is turned into "" so an empty stored list is rebuilt as a one-element array.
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
     * Returns null when the key is empty or missing.
     */
    @Override
    public List<CreatedStudentAward> selectCache() {
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache("created_students_award_cache", "");

        return getCreatedCache(str);
    }

    /**
     * Delegates clearing to CreatedCacheUtil.removeAllCreatedCache rather than touching this key.
     */
    @Override
    public void delCache() {
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    /**
     * Raw JSON text under the award key, or "" if none.
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_students_award_cache", "");
    }

    /**
     * Writes back the entries whose created_time differs from id; an id matching nothing rewrites
     * the array with only same-time duplicates merged into one. Blank storage skips the write, and
     * exceptions are swallowed with no log.
     */
    public void deleteItem(String id) {

        String oldStr = getCommunityStr();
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
                // With every entry removed the value becomes "[]".
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_students_award_cache", array1.toString());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns false only on an exception. Example: stored times [p, q] plus a bean with time q
     * write [p, new q]; a bean with time r writes [p, q, new r].
     */
    private boolean convertStrToJson(String oldStr, CreatedStudentAward bean) {
        String createTime = bean.created_time;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(oldStr)) {
                JSONArray array = new JSONArray(oldStr);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject json = array.getJSONObject(i);
                    // A missing created_time throws and aborts before anything is written.
                    String time = json.getString("created_time");
                    // The matching entry goes in as-is; the later put of the new object on that
                    // key replaces the value without moving the key, so it is updated in place.
                    map.put(time, json);

                }
                // Zero parsed elements from non-blank text skip the write while result still
                // becomes true.
                if (array.length() > 0) {
                    JSONArray array1 = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    // Five bean fields are copied; a null field is omitted because Android's
                    // JSONObject.put removes null-valued keys.
                    jsonObj.put("created_time", bean.created_time);
                    jsonObj.put("certificate_date", bean.certificate_date);
                    jsonObj.put("certificate_name", bean.certificate_name);
                    jsonObj.put("certificate_level", bean.certificate_level);
                    jsonObj.put("certificate_show", bean.certificate_show);
                    map.put(createTime, jsonObj);
                    // The written order follows the stored order.
                    for (Map.Entry<String, Object> myentry : map.entrySet()) {
                        array1.put(myentry.getValue());

                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_students_award_cache", array1.toString());
                }
            } else {
                JSONArray array1 = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("created_time", bean.created_time);
                jsonObj.put("certificate_date", bean.certificate_date);
                jsonObj.put("certificate_name", bean.certificate_name);
                jsonObj.put("certificate_level", bean.certificate_level);
                jsonObj.put("certificate_show", bean.certificate_show);
                map.put(createTime, jsonObj);
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_students_award_cache", array1.toString());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Blank text gives null; otherwise GsonUtils decodes a list typed by the anonymous TypeToken.
     */
    private List<CreatedStudentAward> getCreatedCache(String str) {
        List<CreatedStudentAward> datas = null;
        if (!TextUtils.isEmpty(str)) {
            datas = GsonUtils.getListObjectFromJSON(str,
                    new TypeToken<List<CreatedStudentAward>>() {
                    });
        }
        return datas;
    }
}
