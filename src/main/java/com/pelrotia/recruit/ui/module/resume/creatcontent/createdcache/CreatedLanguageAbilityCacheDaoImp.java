/*
 * Keeps a list of language-ability entries as one JSON array string under DEFAULT_KEY_LANGUAGE in
 * the shared created-resume preferences. Entries are identified by created_time. insertAction
 * rebuilds the array through a LinkedHashMap keyed by that field, so an entry with a known time
 * replaces the old one in place and a new time is appended. deleteItem rebuilds the array the same
 * way without the matching time. selectCache turns the stored string back into beans with Gson. No
 * state is held beyond the Context, and each call reads the current string first.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedLanguageAbility;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.CREATED_TIME;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.DEFAULT_KEY_LANGUAGE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.LANGUAGE_TYPE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.LSABILITY;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.MASTER_DEGREE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.RWABILITY;

public class CreatedLanguageAbilityCacheDaoImp implements CreatedLanguageAbilityCacheDao {
    /**
     * Null after the no-arg constructor. Calls then only work if CreatedCacheUtil's instance
     * already exists, because getInstance(null) would otherwise throw.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedLanguageAbilityCacheDaoImp() {
    }

    public CreatedLanguageAbilityCacheDaoImp(Context context) {
        this.context = context;
    }

    @Override
    public void insertAction(CreatedLanguageAbility bean) {
        // "[]" is folded to empty so that an emptied list takes the fresh-array path in
        // convertStrToJson. The parse path writes nothing for a zero-length array.
        String communityStr = getCommunityStr();
        if ("[]".equals(communityStr)) {
            communityStr = "";
        }
        // Both branches make the same call. The boolean only picks the debug log line, and a
        // failure is not passed back to the caller.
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
    public List<CreatedLanguageAbility> selectCache() {
        // Returns null, not an empty list, when nothing is stored. A stored "[]" still goes to
        // Gson.
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_LANGUAGE, "");
        List<CreatedLanguageAbility> selectBeen = getCreatedCache(str);
        return selectBeen;
    }

    @Override
    public void delCache() {
        // Clears the whole created-resume file, so the drafts of other sections go too.
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    //从sp表中查询字段
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_LANGUAGE, "");
    }

    /**
     * Rewrites the array without the entries whose created_time equals createTime. Entries sharing
     * a created_time collapse to one, and the saved order is the stored order. A parse error
     * or an entry without created_time ends the call silently with the cache unchanged. An empty
     * cache writes nothing.
     */
    public void deleteItem(String createTime) {
        String communityStr = getCommunityStr();
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        try {
            if (!TextUtils.isEmpty(communityStr)) {
                JSONArray jsonArray = new JSONArray(communityStr);
                int length = jsonArray.length();
                // 拿到这个字段的原始长度遍历
                for (int i = 0; i < length; i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    //拿到这个字段对应的时间

                    String createTime2 = jObj.getString(CREATED_TIME);

                    // Example: stored times a, b, a with createTime b. The first a is put, b is
                    // skipped, and the second a replaces the value but keeps the first slot, so
                    // one entry is saved.
                    if (createTime2.equals(createTime)) {
                        //说明是我要删的数据
                    } else {
                        map.put(createTime2, jObj);
                    }
                }

                JSONArray result = new JSONArray();
                for (Map.Entry<String, Object> vo : map.entrySet()) {
                    result.put(vo.getValue());
                }

                // Written only when the stored string was non-empty. Removing the last entry
                // stores "[]", which insertAction later treats as empty.
                CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_LANGUAGE, result.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns false only when parsing, a missing created_time or a put throws; the stored string
     * is then left as it was. It returns true even when nothing is written. Example: stored times
     * 1 and 2 with a bean of time 2 saves [1, new 2]. A bean of time 3 saves [1, 2, 3].
     */
    private boolean convertStrToJson(String communityString, CreatedLanguageAbility bean) {

        boolean flag = true;
        String createtime = bean.created_time;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try {
            if (!TextUtils.isEmpty(communityString)) {
                JSONArray jsonArray = new JSONArray(communityString);
                //拿到这个字段的原始长度
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject js = jsonArray.getJSONObject(i);
                    //拿到这个字段的created_time
                    String createTime = js.getString(CREATED_TIME);
                    map.put(createTime, js);
                }
                // A zero-length array skips the write but still returns true. insertAction's
                // folding of "[]" normally sends that case to the else branch.
                if (jsonArray.length() > 0) {
                    // 添加或全部更新
                    JSONArray result = new JSONArray();
                    JSONObject js = new JSONObject();
                    js.put(CREATED_TIME, bean.created_time);

                    js.put(RWABILITY, bean.rwability);
                    js.put(LANGUAGE_TYPE, bean.language_type);
                    js.put(LSABILITY, bean.lsability);
                    js.put(MASTER_DEGREE, bean.master_degree);


                    // Keyed by the bean's time. An existing key keeps its position and takes the
                    // new object, and a new key goes last.
                    map.put(createtime, js);
                    // The saved array keeps the stored order; a replaced entry keeps its slot.
                    for (Map.Entry<String, Object> vo : map.entrySet()) {
                        JSONObject json1 = (JSONObject) (vo.getValue());
                        result.put(json1);
                    }
                    //通过SharedPreferences将数据保存起来

                    CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_LANGUAGE, result.toString());
                }
            } else {
                // 添加或全部更新
                JSONArray result = new JSONArray();
                JSONObject js = new JSONObject();
                js.put(CREATED_TIME, bean.created_time);


                js.put(RWABILITY, bean.rwability);
                js.put(LANGUAGE_TYPE, bean.language_type);
                js.put(LSABILITY, bean.lsability);
                js.put(MASTER_DEGREE, bean.master_degree);


                // The map was empty, so the saved array holds this single entry.
                map.put(createtime, js);
                for (Map.Entry<String, Object> vo : map.entrySet()) {
                    JSONObject json1 = (JSONObject) (vo.getValue());
                    result.put(json1);
                }
                //通过SharedPreferences将数据保存起来
                CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_LANGUAGE, result.toString());
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }


    //对这个字段转换
    private List<CreatedLanguageAbility> getCreatedCache(String cache) {
        // Stays null for an empty string.
        List<CreatedLanguageAbility> selectBeen = null;

        if (!TextUtils.isEmpty(cache)) {

            selectBeen = GsonUtils.getListObjectFromJSON(cache, new TypeToken<List<CreatedLanguageAbility>>() {
            });

        }
        return selectBeen;
    }

}
