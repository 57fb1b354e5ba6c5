/*
 * Caches school-office entries as a JSON array string held by CreatedCacheUtil under
 * created_school_office_cache, with created_time as each entry's key. No state is kept between
 * calls: methods read the stored text again, and inserting or removing rewrites the full array.
 * insertAction routes the bean through convertStrToJson, which replaces a same-time entry in place
 * or appends it; selectCache parses the text into CreatedSchoolOffice objects with GsonUtils.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedSchoolOffice;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedSchoolOfficeCacheDaoImp implements CreatedSchoolOfficeCacheDao {

    /**
     * Handed to CreatedCacheUtil.getInstance on each storage access; null when built with the
     * no-arg constructor.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedSchoolOfficeCacheDaoImp() {

    }

    public CreatedSchoolOfficeCacheDaoImp(Context context) {
        this.context = context;
    }

    /**
     * Stores the bean, replacing any entry with the same created_time; the outcome only reaches
     * the debug log.
     */
    @Override
    public void insertAction(CreatedSchoolOffice bean) {
        String oldStr = getCommunityStr();
        // Treating "[]" as blank sends convertStrToJson down its fresh-array branch.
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
     * Yields null, not an empty list, when the key holds nothing.
     */
    @Override
    public List<CreatedSchoolOffice> selectCache() {
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache("created_school_office_cache", "");

        return getCreatedCache(str);
    }

    /**
     * Calls removeAllCreatedCache on CreatedCacheUtil; it does not write
     * created_school_office_cache itself.
     */
    @Override
    public void delCache() {
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    /**
     * Stored JSON text, defaulting to "" when absent; read first by insertAction and removeItem.
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_school_office_cache", "");
    }

    /**
     * Drops entries whose created_time equals id and rewrites the rest in stored order. A parse
     * failure or a missing created_time leaves the cache unchanged.
     */
    public void removeItem(String id) {

        String oldStr = getCommunityStr();
        // Keying by created_time means stored duplicates of one time come out as a single entry,
        // holding the last object at the first position.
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
                // Removing every entry leaves "[]" stored, which insertAction later treats as
                // blank.
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_school_office_cache", array1.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false only when an exception is thrown. Example: stored times [x, y] with bean time
     * x give [new x, y]; bean time z gives [x, y, new z].
     */
    private boolean convertStrToJson(String oldStr, CreatedSchoolOffice bean) {
        String createTime = bean.created_time;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(oldStr)) {
                JSONArray array = new JSONArray(oldStr);
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject json = array.getJSONObject(i);
                    // An entry without created_time throws here, so the method returns false and
                    // the cache stays as it was.
                    String time = json.getString("created_time");
                    if (!time.equals(createTime)) {
                        map.put(time, json);
                    } else {
                        // The null holds this time's position in the LinkedHashMap, and the put of
                        // the new object below fills it.
                        map.put(time, null);
                    }

                }
                // Text that is not blank yet parses to zero elements, for example "[ ]", writes
                // nothing but still returns true.
                if (array.length() > 0) {
                    JSONArray array1 = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    // The six bean fields are copied; Android's JSONObject.put drops a key whose
                    // value is null.
                    jsonObj.put("created_time", bean.created_time);
                    jsonObj.put("start_date", bean.start_date);
                    jsonObj.put("end_date", bean.end_date);
                    jsonObj.put("title", bean.title);
                    jsonObj.put("title_describe", bean.title_describe);
                    jsonObj.put("title_show", bean.title_show);
                    // Replacing an existing key keeps its slot; a new createTime goes to the end.
                    map.put(createTime, jsonObj);
                    // The written order is the previous array order.
                    for (Map.Entry<String, Object> myentry : map.entrySet()) {
                        array1.put(myentry.getValue());

                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_school_office_cache", array1.toString());
                }
            } else {
                JSONArray array1 = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("created_time", bean.created_time);
                jsonObj.put("start_date", bean.start_date);
                jsonObj.put("end_date", bean.end_date);
                jsonObj.put("title", bean.title);
                jsonObj.put("title_describe", bean.title_describe);
                jsonObj.put("title_show", bean.title_show);
                map.put(createTime, jsonObj);
                for (Map.Entry<String, Object> myentry : map.entrySet()) {
                    array1.put(myentry.getValue());

                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_school_office_cache", array1.toString());
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * GsonUtils decodes the list using the TypeToken's captured element type; blank input returns
     * null.
     */
    private List<CreatedSchoolOffice> getCreatedCache(String str) {
        List<CreatedSchoolOffice> datas = null;
        if (!TextUtils.isEmpty(str)) {
            datas = GsonUtils.getListObjectFromJSON(str,
                    new TypeToken<List<CreatedSchoolOffice>>() {
                    });
        }
        return datas;
    }
}
