/*
 * Keeps one shared set of subtitle styles in two static lists. The pending list is rebuilt by
 * collectPending() from ListenerCleaner's items, and the cached list is filled through
 * addCached(). getStyle() prefers the pending list, then the cached list, and otherwise resolves a
 * new style with SAMPLE_ID. Unlike the caption manager, pending entries keep their own effect
 * type, and the fallback style gets no type set. requestSubtitleJson() returns the raw body, or
 * null when the post throws.
 */
package com.rd.xpkuisdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rd.net.RdHttpClient;
import com.rd.xpkuisdk.helper.EffectBase;
import com.rd.xpkuisdk.model.StyleInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 花字管理
 */
public class SubtitleManager {

    /**
     * Id of the fallback style, taken from the hash of a fixed string so it is the same value on
     * every run.
     */
    public static final int SAMPLE_ID="aatext_sample".hashCode();
    /**
     * 字幕默认的特效模板类型
     */
    public static final int DEFAULT_TYPE=0;
    private static ArrayList<StyleInfo> cachedList=new ArrayList<>();
    private static ArrayList<StyleInfo> pendingList=new ArrayList<>();

    /**
     * 本地已经有了。
     */
    public StyleInfo getStyle(int styleid) {
        try {
            // A non-empty pending list always wins; when the id is not in it, findStyle returns
            // the first pending entry.
            if (pendingList.size() != 0) {
                return findStyle(pendingList, styleid);
            }
            if (cachedList.size() != 0) {
                return findStyle(cachedList, styleid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when both lists are empty or a lookup threw.
        StyleInfo styleInfo=new StyleInfo();
        styleInfo.id = SAMPLE_ID;
        return EffectBase.resolveStyle(styleInfo);
    }

    public String requestSubtitleJson() {

        String response=null;
        try {
            response=RdHttpClient.post("http://api.example/openapi/video/getzimu_noid1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    // Falls back to the first entry when no style has the given id.
    private StyleInfo findStyle(ArrayList<StyleInfo> pendingList2, int styleid) {

        // Index 0 is read first, so the list must not be empty; getStyle checks the size before
        // every call.
        StyleInfo res=pendingList2.get(0);
        int count=pendingList2.size();
        // For entries with ids [3, 8], asking for 8 returns the second entry and any other id
        // returns the first.
        for (int i = 0; i < count; i++) {
            StyleInfo styleInfo=pendingList2.get(i);
            if (styleInfo.id == styleid) {
                res = styleInfo;
                break;
            }
        }
        return res;
    }

    public ArrayList<StyleInfo> getCachedList() {
        return cachedList;
    }

    public void addCached(StyleInfo styleInfo) {
        cachedList.add(styleInfo);
    }

    private static SubtitleManager instance;

    public static SubtitleManager getInstance() {
        if (instance == null)
            instance = new SubtitleManager();
        return instance;
    }

    private SubtitleManager() {

    }

    public void clearCached() {
        cachedList.clear();
    }

    /**
     * Rebuilds the pending list before returning it, so each call reflects ListenerCleaner's
     * current items.
     */
    public ArrayList<StyleInfo> getPendingList(Context context) {
        collectPending(context);
        return pendingList;
    }

    /**
     * Each item with a non-empty localPath is prepared from that file, and its effect type is left
     * as it was. The list returned by getItems() is cleared once its entries are copied.
     */
    public void collectPending(Context context) {
        pendingList.clear();
        ArrayList<StyleInfo> sl=ListenerCleaner.getInstance().getItems();
        for (int i = 0; i < sl.size(); i++) {
            StyleInfo styleInfo=sl.get(i);
            if (!TextUtils.isEmpty(styleInfo.localPath))
                EffectBase.prepareStyle(new File(styleInfo.localPath), styleInfo);
            pendingList.add(styleInfo);
        }
        sl.clear();
    }

    public void clearAll() {
        pendingList.clear();
        cachedList.clear();
    }

}
