package com.rd.xpkuisdk.helper;

import android.util.SparseArray;

import com.rd.xpkuisdk.model.StyleFrame;
import com.rd.xpkuisdk.model.StyleInfo;
import com.rd.xpkuisdk.model.WordInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * What subtitles and captions (special effects) share: their kind, a style's frames read from
 * its downloaded directory, and the size of the preview they are laid over.
 */
public class EffectBase {
    /** A style is a subtitle (text) style or a caption (special effect) style. */
    public enum EffectType {
        sub, special
    }

    /** A new effect lasts this long, or what is left of the video when that is shorter. */
    private static final int DEFAULT_DURATION = 2000;
    private static final String CONFIG = "config.json";

    private static int previewWidth;
    private static int previewHeight;

    public static void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** The length a new effect gets on a timeline that ends at end. */
    public static int getDuration(int end) {
        return Math.min(DEFAULT_DURATION, end);
    }

    /** The style with what its directory holds, when it has been downloaded. */
    public static StyleInfo resolveStyle(StyleInfo style) {
        if (style.localPath != null) {
            prepareStyle(new File(style.localPath), style);
        }
        return style;
    }

    /**
     * Reads the style's config.json in dir: its duration, size, position and frames (each a time
     * and the picture shown from then on, in dir).
     */
    public static void prepareStyle(File dir, StyleInfo style) {
        File config = new File(dir, CONFIG);
        if (!config.isFile()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(FileUtils2.readFileToString(config.getAbsolutePath()));
            style.duration = json.optInt("duration", style.duration);
            style.width = json.optDouble("width", style.width);
            style.height = json.optDouble("height", style.height);
            style.x = json.optDouble("x", style.x);
            style.y = json.optDouble("y", style.y);
            style.scale = json.optDouble("scale", 1);
            style.frameArray = new SparseArray<StyleFrame>();
            JSONArray frames = json.optJSONArray("frames");
            for (int i = 0; frames != null && i < frames.length(); i++) {
                JSONObject f = frames.getJSONObject(i);
                StyleFrame frame = new StyleFrame();
                frame.time = f.getInt("time");
                frame.pic = new File(dir, f.getString("pic")).getAbsolutePath();
                style.frameArray.put(frame.time, frame);
            }
            style.localPath = dir.getAbsolutePath();
            style.downloaded = true;
        } catch (Exception e) {
            LogUtil.error("style " + dir + ": " + e);
        }
    }

    /** Takes the style's frames from its cached directory. */
    public static void cacheStyle(File dir, StyleInfo style) {
        prepareStyle(dir, style);
    }

    /** The frame shown at time: the last one starting at or before it. */
    public static StyleFrame findFrame(int time, SparseArray<StyleFrame> frames) {
        StyleFrame found = null;
        for (int i = 0; frames != null && i < frames.size(); i++) {
            if (frames.keyAt(i) <= time) {
                found = frames.valueAt(i);
            }
        }
        return found;
    }

    /** Whether both lists hold equal words, in any order. */
    public static boolean isSameWords(ArrayList<WordInfo> a, ArrayList<WordInfo> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        ArrayList<WordInfo> rest = new ArrayList<WordInfo>(b);
        for (WordInfo w : a) {
            if (!rest.remove(w)) {
                return false;
            }
        }
        return rest.isEmpty();
    }
}
