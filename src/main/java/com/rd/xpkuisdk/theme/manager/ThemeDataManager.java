/*
 * Builds and caches the list of usable themes from the entries that ThemeManager reports, filling
 * each entry from a JSON descriptor kept in the theme's own folder. For each entry with a
 * non-empty path, loadTheme reads the descriptor and fills the entry in a fixed order: the opening
 * section, the middle effects, the closing section and then the music. Title text is drawn into
 * PNG files inside the theme folder while the titles are parsed. Entries whose descriptor is
 * empty, or whose parsing throws, are left out. The cached list is static, and clearThemes empties
 * it so that the next getThemes call rebuilds it. Every time in the JSON is given in seconds and
 * stored as whole milliseconds.
 */
package com.rd.xpkuisdk.theme.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.rd.xpkuisdk.helper.FileUtils2;
import com.rd.xpkuisdk.manager.ThemeManager;
import com.rd.xpkuisdk.theme.model.EffectInfo;
import com.rd.xpkuisdk.theme.model.MusicInfo;
import com.rd.xpkuisdk.theme.model.ThemeEntry;
import com.rd.xpkuisdk.theme.model.ThemeTitlesInfo;
import com.rd.xpkuisdk.theme.model.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题管理器
 * <p>
 * 根据列表加载资源
 *
 */
public class ThemeDataManager {

    /**
     * Created by the first getInstance call and returned unchanged on every later call.
     */
    private static ThemeDataManager instance = null;

    private ThemeDataManager() {}

    public static ThemeDataManager getInstance() {

        if (instance == null) {
            instance = new ThemeDataManager();
        }

        return instance;
    }

    /**
     * Static cache shared by every caller; an empty list means "not loaded", so a load that finds
     * no valid theme is attempted again on each call.
     */
    private static ArrayList<ThemeEntry> themes = new ArrayList<>();

    public ArrayList<ThemeEntry> getThemes() {

        if (themes.size() == 0) {
            // 加载配置列表
            // 遍历配置文件
            for (ThemeEntry e : ThemeManager.getInstance().getThemeList()) {

                // Each entry is parsed in its own try, so one broken descriptor only drops that
                // entry. An entry that throws part way may already hold some parsed videos or
                // effects, but it is never added because the add comes only after loadTheme
                // returns true.
                try {

                    if (!TextUtils.isEmpty(e.getPath())) {
                        if (loadTheme(e, e.getPath())) {
                            // The index is taken from the list size before adding, so indices run
                            // 0..n-1 without gaps even when some entries are skipped.
                            e.setIndex(themes.size());
                            themes.add(e);
                        }
                    }

                } catch (Exception e2) {

                }

            }

        }

        return themes;
    }

    public void clearThemes() {

        themes.clear();
    }

    /**
     * The themes, loaded on first use.
     */
    public ArrayList<ThemeEntry> getThemeEntries() {
        return getThemes();
    }

    /**
     * Loads the themes again, e.g. after one was downloaded.
     */
    public void reload() {
        // Empties the cache first, so getThemes reparses every descriptor instead of returning the
        // old list.
        clearThemes();
        getThemes();
    }

    /**
     * Returns true once the descriptor text is non-empty; any missing required key throws
     * JSONException to the caller instead of returning false.
     */
    private boolean loadTheme(ThemeEntry e, String m_strPath) throws JSONException {

        boolean is_theme = false;
        File file = new File(m_strPath);

        // The descriptor sits inside the folder and is named after it; for example, a path ending
        // in "retro" is read from "retro/retro.json".
        File jsonfile = new File(m_strPath, file.getName() + ".json");

        String json = FileUtils2.readFileToString(jsonfile.getAbsolutePath());

        if (!TextUtils.isEmpty(json)) {

            JSONObject obj = new JSONObject(json);

            is_theme = true;

            e.setThemeName(obj.getString("theme"));

            JSONObject piantou = obj.optJSONObject("piantou");
            // The "piantou" object is parsed as the opening section (is_begin true), and "end"
            // below is parsed as the closing one.
            parseSection(e, piantou, true);

            JSONObject mid = obj.optJSONObject("mid");
            parseEffects(e, mid);

            JSONObject end = obj.optJSONObject("end");
            parseSection(e, end, false);

            JSONObject music = obj.optJSONObject("music");
            parseMusic(e, music);

        }

        return is_theme;
    }

    /**
     * 音乐
     */
    private void parseMusic(ThemeEntry item, JSONObject music) throws JSONException {

        if (music == null)
            return;

        MusicInfo m = new MusicInfo();
        // optDouble yields NaN for a missing key, and casting NaN to int gives 0, so a missing
        // begintime becomes 0 ms; 2.5 becomes 2500.
        m.setBeginTime((int) (music.optDouble("begintime") * 1000));
        m.setDuration((int) (music.optDouble("duration") * 1000));

        // "src" is required and is resolved relative to the theme folder.
        m.setPath(new File(item.getPath(), music.getString("src")).getAbsolutePath());

        item.getMusicList().add(m);

    }

    /**
     * 解析
     */
    private void parseSection(ThemeEntry item, JSONObject piantou, boolean is_begin) throws JSONException {
        // 内容
        if (piantou != null) {

            JSONArray videos = piantou.optJSONArray("video");

            // Sums the section's video durations and its titles duration; for example, videos of 2
            // s and 3 s plus titles of 1.5 s give 6500 ms, which becomes the head or tail
            // duration.
            int duration = 0;
            if (videos != null) {
                int max = videos.length();
                for (int i = 0; i < max; i++) {

                    JSONObject object = videos.getJSONObject(i);

                    VideoInfo v = new VideoInfo();

                    v.setBeginTime((int) (object.getDouble("begintime") * 1000));
                    v.setDuration((int) (object.getDouble("duration") * 1000));
                    duration += v.getDuration();

                    v.setPath(new File(item.getPath(), object.getString("src")).getAbsolutePath());
                    // Each video needs a "music" key as well as "src"; both are resolved against
                    // the theme folder.
                    v.setMusicPath(new File(item.getPath(), object.getString("music")).getAbsolutePath());
                    v.setHead(is_begin);
                    item.getVideoList().add(v);
                }
            }

            JSONArray titles = piantou.optJSONArray("titles");
            if (titles != null && titles.length() > 0) {

                ThemeTitlesInfo tt = new ThemeTitlesInfo();

                // The titles duration comes from the section-level "duration", not from the
                // individual titles.
                tt.setDuration((int) (piantou.getDouble("duration") * 1000));
                // 0 marks opening titles and 2 marks closing ones, leaving the model's default of
                // 1 unused here.
                tt.setPosition(is_begin ? 0 : 2);

                parseTitles(item, titles, tt);

                item.getTitleList().add(tt);

                duration += tt.getDuration();
            }

            if (is_begin) {
                item.setHeadDuration(duration);
            } else {
                item.setTailDuration(duration);
            }
        }

    }

    private void parseEffects(ThemeEntry item, JSONObject object) throws JSONException {
        if (object == null)
            return;

        // effects
        JSONArray effects = object.optJSONArray("effects");
        JSONObject effect;
        if (effects != null) {

            for (int i = 0; i < effects.length(); i++) {
                effect = effects.getJSONObject(i);

                // This read sits outside the try below, so an effect without "filter" aborts the
                // whole theme rather than just that effect.
                String filter = effect.getString("filter");
                if (!TextUtils.isEmpty(filter)) {
                    // A JSONException inside this try only skips the current effect, and parsing
                    // continues with the next one.
                    try {
                        EffectInfo info = new EffectInfo();
                        info.setFilter(filter);

                        info.setBeginTime((int) (effect.getDouble("begintime") * 1000));
                        info.setDuration((int) (effect.getDouble("duration") * 1000));
                        info.setPath(new File(item.getPath(), effect.getString("path")).getAbsolutePath());

                        // "png" effects require "images" and "imageName"; lastRepeat and
                        // repeattoimage default to -1 when absent.
                        if ("png".equalsIgnoreCase(filter)) {

                            info.setImageCount(effect.getInt("images"));
                            info.setImageName(effect.getString("imageName"));
                            info.setRepeat((effect.optInt("repeat") == 1));

                            info.setLastRepeat(effect.optInt("lastRepeat", -1));
                            info.setRepeatToImage(effect.optInt("repeattoimage", -1));

                        } else if ("screen".equalsIgnoreCase(filter)) {

                            // "screen" effects require "filterType", while images and imageName
                            // fall back to 0 and "" when absent; any other filter name keeps only
                            // the common fields.
                            info.setFilterType(effect.getString("filterType"));
                            info.setRepeat((effect.optInt("repeat") == 1));
                            info.setImageCount(effect.optInt("images"));
                            info.setImageName(effect.optString("imageName"));


                        }

                        item.getEffectList().add(info);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        // acv
        JSONObject acv = object.optJSONObject("acv");
        if (acv != null) {

            String filter = acv.getString("filter");

            if (!TextUtils.isEmpty(filter)) {
                try {

                    // Only an "acv" filter is stored. Unlike the effects above, its file comes
                    // from "src" rather than "path".
                    if ("acv".equalsIgnoreCase(filter)) {

                        EffectInfo info = new EffectInfo();
                        info.setFilter(filter);

                        info.setBeginTime((int) (acv.getDouble("begintime") * 1000));
                        info.setDuration((int) (acv.getDouble("duration") * 1000));
                        info.setPath(new File(item.getPath(), acv.getString("src")).getAbsolutePath());


                        item.getEffectList().add(info);

                    }
                } catch (Exception e2) {

                }
            }

        }
    }

    private void parseTitles(ThemeEntry item, JSONArray titles, ThemeTitlesInfo tt) throws JSONException {

        for (int i = 0; i < titles.length(); i++) {

            ThemeTitlesInfo.TitleInfo t = new ThemeTitlesInfo.TitleInfo();

            JSONObject npt = titles.getJSONObject(i);

            t.setTitle(npt.getString("title"));
            t.setFont(npt.getString("fontname"), npt.getInt("fontsize"));

            t.setBeginTime((int) (npt.getDouble("begintime") * 1000));
            t.setDuration((int) (npt.getDouble("duration") * 1000));

            // The rectangle is stored as given (top-left, not centred). createTitleImage then
            // replaces the width and height with the rendered size, and the animations below use
            // that size as their minimum.
            t.setRect(npt.getInt("x"), npt.getInt("y"), npt.getInt("w"),
                    npt.getInt("h"), false);

            // 创建图片
            createTitleImage(item, t);

            JSONArray animations = npt.optJSONArray("animations");
            if (animations != null && animations.length() > 0) {

                ArrayList<ThemeTitlesInfo.AnimationsInfo> list = new ArrayList<ThemeTitlesInfo.AnimationsInfo>();

                for (int x = 0; x < animations.length(); x++) {

                    ThemeTitlesInfo.AnimationsInfo a = new ThemeTitlesInfo.AnimationsInfo();
                    JSONObject ani = animations.getJSONObject(x);

                    // Optional key: when it is missing the NaN cast gives 0 ms.
                    a.setBeginTime((int) (ani.optDouble("begintime") * 1000));//nullable

                    a.setDuration((int) (ani.getDouble("time") * 1000));

                    // getJSONObject throws when the key is absent, so every animation needs both
                    // "start" and "end".
                    JSONObject start = ani.getJSONObject("start");
                    if (start != null) {

                        ThemeTitlesInfo.AnimationParam ap = new ThemeTitlesInfo.AnimationParam();

                        parseAnimationParam(ap, start, t.getWidth(), t.getHeight());

                        a.setStart(ap);
                    }

                    JSONObject end = ani.getJSONObject("end");

                    if (end != null) {
                        ThemeTitlesInfo.AnimationParam ap = new ThemeTitlesInfo.AnimationParam();

                        parseAnimationParam(ap, end, t.getWidth(), t.getHeight());

                        a.setEnd(ap);
                    }

                    list.add(a);

                }

                // Set only for a non-empty array, so a title without animations keeps a null list.
                t.setAnimations(list);

            }

            tt.getTitles().add(t);
        }
    }

    private void createTitleImage(ThemeEntry item, ThemeTitlesInfo.TitleInfo t) {

        // The file name combines the title's hashCode with its x and y, so the same text at the
        // same position maps to the same file, which is deleted and redrawn on each load.
        String png = String.format("title_%d_%d_%d.png", t.getTitle().hashCode(), t.getX(), t.getY());

        File f = new File(item.getPath(), png);

        t.setImagePath(f.getAbsolutePath());

        if (f.exists()) {
            f.delete();
        }

        // The layout width is the larger of the configured width and the widest line; for example,
        // a width of 200 with lines measuring 150 and 240.4 gives 240. No line wraps, so only the
        // explicit "\n" breaks lines.
        int layout_width = t.getWidth();
        TextPaint pen = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pen.setColor(Color.WHITE);
        pen.setTextSize(t.getFontSize());

        String[] lines = t.getTitle().split("\n");
        float measure = 0;
        for (int lx = 0; lx < lines.length; lx++) {
            measure = pen.measureText(lines[lx]);

            layout_width = Math.max(Math.round(measure), layout_width);
        }

        DynamicLayout draw_layout = new DynamicLayout(t.getTitle(), pen, layout_width, Layout.Alignment.ALIGN_CENTER, 1f, 0F, false);
        // The bitmap is exactly as tall as the laid-out text, and the text is drawn white on a
        // black background.
        Bitmap bitmap = Bitmap.createBitmap(layout_width, draw_layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        draw_layout.draw(canvas);

        // Keeps x and y but replaces the size with the bitmap's, so the stored rectangle matches
        // the image.
        t.setRect(t.getX(), t.getY(), layout_width, draw_layout.getHeight(), false);

        try {
            FileOutputStream fos = null;
            fos = new FileOutputStream(f);
            // png
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled whether or not writing succeeded, because only the file is needed
            // afterwards.
            bitmap.recycle();
        }

    }

    /**
     * Turns a centre point into a top-left corner whose size is at least the title's size. For
     * example, x=640, y=360, w=100, h=50 with a 240x60 title gives old_x 590 and old_y 335, a
     * 240x60 size and a corner of (520,330). With x=800 instead, old_x is 750, which is at least
     * 640, so x becomes 750 and is centred on the configured width.
     */
    private void parseAnimationParam(ThemeTitlesInfo.AnimationParam ap, JSONObject js, int defw, int defh) throws JSONException {

        ap.scale = js.getInt("scale");
        ap.alpha = js.getInt("alpha");

        ap.x = js.getInt("x");
        ap.y = js.getInt("y");

        // 按配置中的原始宽高居中后的坐标
        int old_y = ap.y - js.getInt("h") / 2;
        int old_x = ap.x - js.getInt("w") / 2;

        ap.width = js.getInt("w");
        ap.width = Math.max(ap.width, defw);
        ap.height = js.getInt("h");
        ap.height = Math.max(ap.height, defh);

        ap.x -= ap.width / 2;
        ap.y -= ap.height / 2;

        if (old_y >= 360) {
            ap.y = old_y;
        }

        if (old_x >= 640) {
            ap.x = old_x;
        }
    }

}
