/*
 * Keeps the other-language entries, with jp, en, ielts, toeic, gmat, gre and toefl fields, as one
 * JSON array under DEFAULT_KEY_LANGUAGE_OTHER, with created_time as each entry's identity.
 * insertAction reads the stored string, merges the bean in through a LinkedHashMap keyed by
 * created_time, and writes the whole array back. selectCache parses the string into beans with
 * Gson, and delCache clears the shared file. This class has no per-entry delete.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelrotia.recruit.api.CreatedOtherLanguageAbility;
import com.pelrotia.recruit.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.CREATED_TIME;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.DEFAULT_KEY_LANGUAGE_OTHER;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.EN;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.GMAT;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.GRE;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.IELTS;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.JP;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.TOEFL;
import static com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedCacheUtil.TOEIC;

public class CreatedLanguageAbilityOtherCacheDaoImp implements CreatedLanguageAbilityOtherCacheDao {
    /**
     * Null after the no-arg constructor. That only works if CreatedCacheUtil's instance was
     * already created with a real Context.
     */
    private Context context;
    private String TAG = "创建缓存";

    public CreatedLanguageAbilityOtherCacheDaoImp() {
    }

    public CreatedLanguageAbilityOtherCacheDaoImp(Context context) {
        this.context = context;
    }

    @Override
    public void insertAction(CreatedOtherLanguageAbility bean) {
        // Folding "[]" to empty routes an empty list to the branch that builds a fresh one-entry
        // array.
        String communityStr = getCommunityStr();
        if ("[]".equals(communityStr)) {
            communityStr = "";
        }
        // Both branches make the same call. The result only decides the log line and is not
        // returned.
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
    public List<CreatedOtherLanguageAbility> selectCache() {
        // Returns null when nothing is stored.
        String str = CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_LANGUAGE_OTHER, "");
        List<CreatedOtherLanguageAbility> selectBeen = getCreatedCache(str);
        return selectBeen;
    }

    @Override
    public void delCache() {
        // Clears every section in the created-resume file, not just this list.
        CreatedCacheUtil.getInstance(context).removeAllCreatedCache();
    }

    //从sp表中查询字段
    public String getCommunityStr() {
        return CreatedCacheUtil.getInstance(context).getCreatedCache(DEFAULT_KEY_LANGUAGE_OTHER, "");
    }


    /**
     * Same merge as the language DAO. Stored times t1 and t2 with a bean of t1 save [new t1, t2],
     * and a bean of t3 saves [t1, t2, t3]. Returns false with nothing saved when the stored string
     * does not parse or an entry lacks created_time. A parsed empty array writes nothing yet
     * returns true.
     */
    private boolean convertStrToJson(String communityString, CreatedOtherLanguageAbility bean) {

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
                if (jsonArray.length() > 0) {
                    // 添加或全部更新
                    JSONArray result = new JSONArray();
                    JSONObject js = new JSONObject();
                    js.put(CREATED_TIME, bean.created_time);

                    js.put(JP, bean.jp);
                    js.put(IELTS, bean.ielts);
                    js.put(EN, bean.en);
                    js.put(TOEIC, bean.toeic);
                    js.put(GMAT, bean.gmat);
                    js.put(GRE, bean.gre);
                    js.put(TOEFL, bean.toefl);

                    map.put(createtime, js);
                    // Saved order follows the stored order; a replaced entry keeps its slot.
                    for (Map.Entry<String, Object> vo : map.entrySet()) {
                        JSONObject json1 = (JSONObject) (vo.getValue());
                        result.put(json1);
                    }
                    //通过SharedPreferences将数据保存起来

                    CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_LANGUAGE_OTHER, result.toString());
                }
            } else {
                // 添加或全部更新
                JSONArray result = new JSONArray();
                JSONObject js = new JSONObject();
                js.put(CREATED_TIME, bean.created_time);

                js.put(JP, bean.jp);
                js.put(IELTS, bean.ielts);
                js.put(EN, bean.en);
                js.put(TOEIC, bean.toeic);
                js.put(GMAT, bean.gmat);
                js.put(GRE, bean.gre);
                js.put(TOEFL, bean.toefl);

                // The map was empty, so this becomes the only saved entry.
                map.put(createtime, js);
                for (Map.Entry<String, Object> vo : map.entrySet()) {
                    JSONObject json1 = (JSONObject) (vo.getValue());
                    result.put(json1);
                }
                //通过SharedPreferences将数据保存起来
                CreatedCacheUtil.getInstance(context).setCreatedCache(DEFAULT_KEY_LANGUAGE_OTHER, result.toString());
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }


    //对这个字段转换
    private List<CreatedOtherLanguageAbility> getCreatedCache(String cache) {
        // Null when the stored string is empty.
        List<CreatedOtherLanguageAbility> selectBeen = null;

        if (!TextUtils.isEmpty(cache)) {

            selectBeen = GsonUtils.getListObjectFromJSON(cache, new TypeToken<List<CreatedOtherLanguageAbility>>() {
            });

        }
        return selectBeen;
    }

}
