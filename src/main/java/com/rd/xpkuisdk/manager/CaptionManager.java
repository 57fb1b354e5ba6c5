/*
 * Keeps one shared set of caption styles in two static lists. The pending list is rebuilt by
 * reload() from ResourceCleaner's items, and the cached list is filled through addStyle().
 * getStyle() looks in the pending list first, then in the cached list, and builds a default
 * special-type style when both are empty or a lookup throws. The lists are static and reached
 * through a lazily created singleton, so every caller sees the same contents. fetchCaptionList()
 * only posts to the caption endpoint and returns the raw body, or null when the post throws.
 */
package com.rd.xpkuisdk.manager;

import android.text.TextUtils;

import com.rd.net.RdHttpClient;
import com.rd.xpkuisdk.helper.EffectBase;
import com.rd.xpkuisdk.model.StyleInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 花字管理
 */
public class CaptionManager {

    /**
     * Id of the fallback style built in getStyle(). It is the hash of a fixed string, so it is the
     * same value on every run.
     */
    public static final int DEFAULT_ID="Smile".hashCode();
    private static ArrayList<StyleInfo> cachedList=new ArrayList<>();
    private static ArrayList<StyleInfo> pendingList=new ArrayList<>();

    /**
     * 本地已经有了。
     */
    public StyleInfo getStyle(int styleid) {
        try {
            // A non-empty pending list always wins, even when the id exists only in the cached
            // list. In that case findStyle returns the first pending entry.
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
        styleInfo.id=DEFAULT_ID;
        styleInfo.style=EffectBase.EffectType.special;
        return EffectBase.resolveStyle(styleInfo);
    }

    // Falls back to the first entry when no style has the given id.
    private StyleInfo findStyle(ArrayList<StyleInfo> pendingList2, int styleid) {

        // Index 0 is read before the search, so a list must hold at least one entry; getStyle
        // checks the size before every call.
        StyleInfo res=pendingList2.get(0);
        int count=pendingList2.size();
        // For entries with ids [5, 9], asking for 9 returns the second entry and asking for 7
        // keeps the first.
        for (int i=0; i < count; i++) {
            StyleInfo styleInfo=pendingList2.get(i);
            if (styleInfo.id == styleid) {
                res = styleInfo;
                break;
            }
        }
        return res;
    }

    public ArrayList<StyleInfo> getStyleList() {
        return cachedList;
    }

    public void clearCache() {
        cachedList.clear();
    }

    public void addStyle(StyleInfo styleInfo) {
        cachedList.add(styleInfo);
    }

    private static CaptionManager instance;

    public static CaptionManager getInstance() {
        if (instance == null)
            instance=new CaptionManager();
        return instance;
    }
    /**
     * Empties both lists, whereas clearCache() empties only the cached one.
     */
    public void release() {
        pendingList.clear();
        cachedList.clear();
    }
    private CaptionManager() {

    }

    public String fetchCaptionList() {

        String response=null;
        try {
            response=RdHttpClient.post("http://api.example/openapi/video/getcaption1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public ArrayList<StyleInfo> getStyles() {
        reload();
        return pendingList;
    }

    /**
     * Rebuilds the pending list from ResourceCleaner's items. Each item with a non-empty localPath
     * is prepared from that file, and every item is forced to the special effect type. The list
     * returned by getItems() is cleared once its entries are copied.
     */
    public void reload() {
        pendingList.clear();
        ArrayList<StyleInfo> sl=ResourceCleaner.getInstance().getItems();
        for (int i=0; i < sl.size(); i++) {
            StyleInfo styleInfo=sl.get(i);
            if (!TextUtils.isEmpty(styleInfo.localPath))
                EffectBase.prepareStyle(new File(styleInfo.localPath), styleInfo);
            styleInfo.style = EffectBase.EffectType.special;
            pendingList.add(styleInfo);
        }
        sl.clear();
    }

}
