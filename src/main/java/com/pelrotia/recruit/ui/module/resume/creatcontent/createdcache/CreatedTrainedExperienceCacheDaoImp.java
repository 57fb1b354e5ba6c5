/*
 * Keeps a list of trained-experience entries as one JSON array string under the
 * created_trained_experience_cache key, read and written through CreatedCacheUtil. Each entry is
 * identified by its created_time. insertAction replaces an entry with the same created_time in
 * place, or appends a new one. deleteItem rewrites the array without a given created_time, and
 * selectCache turns the stored string back into CreatedTrainedExperience objects with Gson. Every
 * write rebuilds the whole array and stores it again, so the last write wins.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedTrainedExperience;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatedTrainedExperienceCacheDaoImp implements CreatedTrainedExperienceCacheDao {


    private String TAG = "创建缓存";
    /**
     * Null when built with the no-arg constructor; every cache call passes it to
     * CreatedCacheUtil.getInstance.
     */
    private Context context;

    public CreatedTrainedExperienceCacheDaoImp() {
    }


    public CreatedTrainedExperienceCacheDaoImp(Context context) {
        this.context = context;
    }

    @Override
    public void insertAction(CreatedTrainedExperience bean) {
        // "[]" is mapped to empty so that a list emptied by deleteItem takes the fresh-array path
        // in convertStrToJson; the two branches below make the same call and differ only in the
        // string they pass.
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

    @Override
    public List<CreatedTrainedExperience> selectCache() {

        // Reads the same key as getCommunityStr; when nothing is stored, the empty default makes
        // getCreatedCache return null rather than a list.
        String commJson = CreatedCacheUtil.getInstance(context).getCreatedCache("created_trained_experience_cache", "");

        return getCreatedCache(commJson);


    }

    @Override
    public void delCache() {

        // Goes through removeAllCreatedCache, which is given no key, so what gets cleared is
        // whatever that method clears, not a removal chosen for this list's key.
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }


    /**
     * 获取创建缓存的字符串
     */
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache("created_trained_experience_cache", "");

    }


    /**
     * 删除其中的一个创建的缓存
     *
     * @param id
     */
    public void deleteItem(String id) {

        String commJson = getCommunityStr();

        // Rebuilding through a LinkedHashMap keyed by created_time also collapses stored duplicates
        // to one and keeps the stored order.
        Map<String, Object> maps = new LinkedHashMap<>();

        try {
            if (!TextUtils.isEmpty(commJson)) {
                // Any of these ends in the empty catch and leaves the stored string unchanged:
                // malformed JSON, an element that is not an object, an entry without created_time,
                // or a null id.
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
                // Deleting the last entry stores "[]", which insertAction later treats as an empty
                // cache.
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_trained_experience_cache", json.toString());


            }
        } catch (Exception e) {

        }

    }


    /**
     * Merges bean into the stored array by created_time and writes it back, returning false if
     * parsing or building the JSON throws. Example: stored [A(1), B(2)] and bean time 1 give the
     * map {1: null, 2: B}, then put(1, new) keeps the first slot, so [new, B]; bean time 3 is
     * appended instead, giving [A, B, new].
     */
    private boolean convertStrToJson(String commJson, CreatedTrainedExperience bean) {

        String id = bean.created_time;
        Map<String, Object> maps = new LinkedHashMap<>();
        try {
            if (!TextUtils.isEmpty(commJson)) {
                JSONArray jsonArray = new JSONArray(commJson);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String created_time = jsonObject.getString("created_time");
                    if (!created_time.equals(id)) {
                        maps.put(created_time, jsonObject);
                    } else {
                        // The null only holds this key's position; the put after the loop replaces
                        // it before anything is written.
                        maps.put(created_time, null);
                    }

                }
                // False only for a blank array such as "[ ]", which insertAction does not turn
                // into empty; then nothing is written, yet true is still returned.
                if (jsonArray.length() > 0) {
                    JSONArray json = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    // Fields are copied one by one, so a field added to CreatedTrainedExperience
                    // is not cached until it is also put here and in the empty-store branch below.
                    jsonObject1.put("created_time", bean.created_time);
                    jsonObject1.put("extend", bean.extend);
                    jsonObject1.put("train_start_date", bean.train_start_date);
                    jsonObject1.put("train_end_date", bean.train_end_date);
                    jsonObject1.put("train_organization", bean.train_organization);
                    jsonObject1.put("train_course", bean.train_course);
                    jsonObject1.put("train_address", bean.train_address);
                    jsonObject1.put("train_certification", bean.train_certification);//证书
                    jsonObject1.put("train_detail", bean.train_detail);
                    jsonObject1.put("is_show", bean.is_show);
                    maps.put(id, jsonObject1);

                    for (Map.Entry<String, Object> entry : maps.entrySet()) {
                        json.put(entry.getValue());
                    }
                    CreatedCacheUtil.getInstance(context).setCreatedCache("created_trained_experience_cache", json.toString());
                }
            } else {
                // Empty store: the cache becomes a one-element array holding only bean.
                JSONArray json = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("created_time", bean.created_time);
                jsonObject.put("extend", bean.extend);
                jsonObject.put("train_start_date", bean.train_start_date);
                jsonObject.put("train_end_date", bean.train_end_date);
                jsonObject.put("train_organization", bean.train_organization);//培训机构
                jsonObject.put("train_course", bean.train_course);//内容
                jsonObject.put("train_address", bean.train_address);//地址
                jsonObject.put("train_certification", bean.train_certification);//证书
                jsonObject.put("train_detail", bean.train_detail);//培训详情
                jsonObject.put("is_show", bean.is_show);//是否展示
                maps.put(id, jsonObject);

                for (Map.Entry<String, Object> entry : maps.entrySet()) {
                    json.put(entry.getValue());
                }
                CreatedCacheUtil.getInstance(context).setCreatedCache("created_trained_experience_cache", json.toString());
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null for an empty string; otherwise it returns what GsonUtils.getListObjectFromJSON
     * produces for the list type kept by the anonymous TypeToken subclass.
     */
    private List<CreatedTrainedExperience> getCreatedCache(String json) {
        List<CreatedTrainedExperience> maybeList = null;
        if (!TextUtils.isEmpty(json)) {
            maybeList = GsonUtils.getListObjectFromJSON(json, new TypeToken<List<CreatedTrainedExperience>>() {
            });

        }
        return maybeList;

    }

}
