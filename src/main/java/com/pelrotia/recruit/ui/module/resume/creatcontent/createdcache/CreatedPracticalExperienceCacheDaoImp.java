/*
 * Stores the practice-experience drafts as one JSON array under DEFAULT_KEY_PRACTICAL_EXPERIENCE,
 * each entry tagged by created_time. insertAction merges a bean into the stored array through a
 * LinkedHashMap keyed by that time, so an edited entry is replaced in place and a new one is
 * appended. removeItemAction rebuilds the array without a given time, and selectCache parses it
 * back with Gson. Each method reads the current string from CreatedCacheUtil first and writes the
 * whole array back, so calls see each other's effects in order. delCache clears the shared file
 * for all sections.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedPracticalExperience;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.CREATED_TIME;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.DEFAULT_KEY_PRACTICAL_EXPERIENCE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.PRACTICE_DESCRIBE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.PRACTICE_END_DATE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.PRACTICE_NAME;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.PRACTICE_SHOW;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.PRACTICE_START_DATE;

public class CreatedPracticalExperienceCacheDaoImp implements CreatedPracticalExperienceCacheDao {
    /**
     * Null after the no-arg constructor. Calls then depend on CreatedCacheUtil's instance already
     * existing.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedPracticalExperienceCacheDaoImp() {
    }

    public CreatedPracticalExperienceCacheDaoImp(Context context) {
        this.context = context;
    }

    @Override
    public void insertAction(CreatedPracticalExperience bean) {
        // removeItemAction can leave "[]" behind. Folding it here sends the next insert down the
        // fresh-array path.
        String communityStr = getCommunityStr();
        if ("[]".equals(communityStr)) {
            communityStr = "";
        }
        // Both branches make the same call. The boolean only chooses the log message.
        if (!TextUtils.isEmpty(communityStr)) {
            if (convertStrToJson(communityStr, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        } else {
            if (convertStrToJson(communityStr, bean)) {
                Log.d(TAG, "插入成功");
            } else {
                Log.d(TAG, "插入失败");
            }
        }
    }


    @Override
    public List<CreatedPracticalExperience> selectCache() {
        // Null when nothing is stored.
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_PRACTICAL_EXPERIENCE, "");
        List<CreatedPracticalExperience> selectBeen = getCreatedCache(str);
        return selectBeen;
    }

    @Override
    public void delCache() {
        // Wipes the whole created-resume file, including every other section's list.
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    //从sp表中查询字段
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_PRACTICAL_EXPERIENCE, "");
    }

    /**
     * Rewrites the array without entries whose created_time equals createdTime. An empty or
     * missing cache makes the parse throw, which is caught and only printed; a null createdTime
     * lands there too. Entries sharing a time collapse to one, and the stored order is kept.
     */
    public void removeItemAction(String createdTime) {
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            String communityStr = getCommunityStr();
            JSONArray js = new JSONArray(communityStr);
            //拿到这个字段的原始长度
            int length = js.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = js.getJSONObject(i);
                //拿到这个Js的created_time
                String time = obj.getString(CREATED_TIME);
                // Example: stored times 1, 2, 3 with createdTime 2 saves [1, 3].
                if (createdTime.equals(time)) {
                    //说明是我要删的数据
                } else {
                    String createTime = obj.getString(CREATED_TIME);
                    map.put(createTime, obj);
                }
            }

            // A stored "[]" parses to length zero and is left untouched. Otherwise, even a list
            // with every entry removed is written back as "[]".
            if (js.length() > 0) {
                // 添加或全部更新
                JSONArray result = new JSONArray();
                for (Map.Entry<String, Object> vo : map.entrySet()) {
                    JSONObject json1 = (JSONObject) (vo.getValue());
                    result.put(json1);
                }
                //通过SharedPreferences将数据保存起来

                CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_PRACTICAL_EXPERIENCE, result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the language DAOs, this compares each entry against bean.created_time directly. A
     * bean without a time therefore throws, is caught and returns false with nothing saved.
     * Example: stored times 1 and 2 with a bean of time 1: the map becomes 1->null, 2->obj, then
     * 1->new, which saves [new 1, 2]. A bean of time 3 saves [1, 2, 3].
     */
    private boolean convertStrToJson(String communityString, CreatedPracticalExperience bean) {
        boolean flag = true;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try {
            if (!TextUtils.isEmpty(communityString)) {
                JSONArray js = new JSONArray(communityString);
                //拿到这个字段的原始长度
                int length = js.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = js.getJSONObject(i);
                    //拿到这个Js的created_time
                    String createTime = obj.getString(CREATED_TIME);
                    // The matching entry keeps its slot with a null value, and the bean put below
                    // under the same key takes that slot.
                    if (bean.created_time.equals(createTime)) {
                        //该条将被新数据替换
                        map.put(createTime, null);
                    } else {
                        String objCreateTime = obj.getString(CREATED_TIME);
                        map.put(objCreateTime, obj);
                    }
                }

                // A zero-length array writes nothing and still returns true.
                if (js.length() > 0) {
                    // 添加或全部更新
                    JSONArray result = new JSONArray();
                    JSONObject js1 = new JSONObject();
                    js1.put(CREATED_TIME, bean.created_time);

                    js1.put(PRACTICE_START_DATE, bean.practice_start_date);
                    js1.put(PRACTICE_END_DATE, bean.practice_end_date);
                    js1.put(PRACTICE_NAME, bean.practice_name);
                    js1.put(PRACTICE_DESCRIBE, bean.practice_describe);
                    js1.put(PRACTICE_SHOW, bean.practice_show);

                    map.put(bean.created_time, js1);
                    // The saved order is the stored order, so an edited entry stays where it was.
                    for (Map.Entry<String, Object> vo : map.entrySet()) {
                        JSONObject json1 = (JSONObject) (vo.getValue());
                        result.put(json1);
                    }
                    //通过SharedPreferences将数据保存起来

                    CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_PRACTICAL_EXPERIENCE, result.toString());
                }
            } else {
                // 添加或全部更新
                JSONArray result = new JSONArray();
                JSONObject js1 = new JSONObject();
                js1.put(CREATED_TIME, bean.created_time);

                js1.put(PRACTICE_START_DATE, bean.practice_start_date);
                js1.put(PRACTICE_END_DATE, bean.practice_end_date);
                js1.put(PRACTICE_NAME, bean.practice_name);
                js1.put(PRACTICE_DESCRIBE, bean.practice_describe);
                js1.put(PRACTICE_SHOW, bean.practice_show);

                // The cache was empty, so this is the only saved entry.
                map.put(bean.created_time, js1);
                for (Map.Entry<String, Object> vo : map.entrySet()) {
                    JSONObject json1 = (JSONObject) (vo.getValue());
                    result.put(json1);
                }
                //通过SharedPreferences将数据保存起来

                CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_PRACTICAL_EXPERIENCE, result.toString());
            }
        } catch (Exception e) {
            // The write is the last step in both branches, so any exception before it leaves the
            // stored string unchanged.
            flag = false;
        }

        return flag;
    }


    //对这个字段转换
    private List<CreatedPracticalExperience> getCreatedCache(String cache) {
        // Null when the stored string is empty.
        List<CreatedPracticalExperience> selectBeen = null;

        if (!TextUtils.isEmpty(cache)) {

            selectBeen = GsonUtils.getListObjectFromJSON(cache, new TypeToken<List<CreatedPracticalExperience>>() {
            });

        }
        return selectBeen;
    }

}
