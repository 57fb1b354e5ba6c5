/*
 * Builds the font list from a remote catalogue and caches Typeface objects by file path.
 * fetchFontList() posts for the catalogue and parses the JSON. For each font it looks for a local
 * font with the same title among CacheCleaner's fonts to decide whether an existing file can be
 * reused; with no such font it tries the MD5-named file from keptFontPath(). Entries left with a
 * null fontPath have no usable local file. loadTypeface() creates each typeface once per path and
 * serves later calls from the static map until clearCache() is called.
 */
package com.rd.xpkuisdk.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.rd.http.MD5;
import com.rd.net.RdHttpClient;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.FileUtils2;
import com.rd.xpkuisdk.model.ScannedMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontManager {

    /**
     * Maps a font file path to its loaded Typeface. The map is static and shared by all callers.
     */
    private static HashMap<String, Typeface> typefaceCache=new HashMap<String, Typeface>();

    /**
     * 加载字体。
     */
    public static Typeface loadTypeface(String path) {
        Typeface tf=null;

        // A path whose file is missing is not stored, so a later call tries again once the file
        // exists. An empty or missing path yields null.
        if (!typefaceCache.containsKey(path)) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                typefaceCache.put(path, Typeface.createFromFile(path));
                tf = typefaceCache.get(path);
            }
        } else {
            tf = typefaceCache.get(path);
        }
        return tf;

    }

    public static void clearCache() {
        typefaceCache.clear();

    }

    /**
     * Linear search by exact title; returns the first font with that title, or null when none has
     * it.
     */
    private static ScannedMedia findSameFont(ArrayList<ScannedMedia> mSrouceList, ScannedMedia item) {
        ScannedMedia res=null;
        ScannedMedia sm;
        int size=mSrouceList.size();
        for (int i = 0; i < size; i++) {

            sm = mSrouceList.get(i);
            if (sm.title.equals(item.title)) {//同名。
                res = sm;
                break;
            }

        }
        return res;

    }

    /**
     * 远程请求数据。
     */
    public static ArrayList<ScannedMedia> fetchFontList() {

        ArrayList<ScannedMedia> res=null;
        String response=requestFontJson();
        // A null or empty response, unparsable JSON, a non-zero code or no cached fonts all leave
        // the result null rather than an empty list.
        if (!TextUtils.isEmpty(response)) {
            JSONObject json=null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (json != null && json.getInt("code") == 0 && CacheCleaner.getInstance().getCachedFonts() != null) {

                    ArrayList<ScannedMedia> mSrouceList=CacheCleaner.getInstance().getFontList();
                    JSONArray arr=json.getJSONArray("data");
                    int count=arr.length();
                    ArrayList<ScannedMedia> items = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ScannedMedia itemInfo=new ScannedMedia();
                        JSONObject item=arr.getJSONObject(i);

                        itemInfo.code = item.getString("code");
                        itemInfo.title = item.getString("font");
                        itemInfo.icon = item.getString("icon");
                        itemInfo.url = item.optString("url");
                        // The index is the hash of the server's code string, so the same font gets
                        // the same index on every fetch.
                        itemInfo.index = itemInfo.code.hashCode();//唯一识别。
                        itemInfo.position = i;//position
                        itemInfo.timeUnix = item.getLong("timeunix");
                        // The path is chosen in three cases. If a local font has the same title
                        // and isSameFont reports a match, fontPath stays null. If a local font has
                        // the same title but does not match, its file is reused when valid. If no
                        // local font has the title, the MD5-named kept file is used when valid.
                        ScannedMedia sm =findSameFont(mSrouceList, itemInfo);

                        itemInfo.fontPath = null;
                        if (sm != null) {//有同名的可能要更新。
                            if (CacheCleaner.getInstance().isSameFont(itemInfo, sm)) {//没有更新需要下载
                                itemInfo.fontPath  = null;//继续下载。
                            } else {//有更新
                                if (FileUtils2.isValid(sm.fontPath)) {//本地已经有。
                                    itemInfo.fontPath=sm.fontPath;
                                }
                            }
                        } else {//老版本没有该新版的名。尝试找，cache中的名字。
                            String path = keptFontPath(itemInfo.title);
                            if (FileUtils2.isValid(path)) {
                                itemInfo.fontPath = path;
                            }
                        }
                        items.add(itemInfo);
                    }
                    res = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /** Where a downloaded font is kept: a file named by the MD5 of its title in the font directory. */
    public static String keptFontPath(String title) {
        return AppConst.getFontPath(MD5.getMD5(title));
    }

    /**
     * Sends a single os=2 parameter and returns the raw body. Exceptions from the post are not
     * caught here and reach fetchFontList's caller.
     */
    private static String requestFontJson() {
        String response;
        List<NameValuePair> nvps=new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("os", Integer.toString(2)));

        response = RdHttpClient.post("http://api.example/openapi/video/getfont",
                nvps.toArray(new NameValuePair[]{}));

        return response;
    }
}
