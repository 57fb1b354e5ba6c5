/*
 * Runs on BackgroundExecutor. For each caption it looks up the style through CaptionManager and
 * scales the caption's ratio-based rectangle to width x height. It then emits one
 * SubtitleEffectsObject for each style frame in each repeat of the style's cycle. The full list
 * goes to the callback once, at the end.
 */
package com.rd.xpkuisdk.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.manager.CaptionManager;
import com.rd.xpkuisdk.model.SpecialInfo;
import com.rd.xpkuisdk.model.StyleFrame;
import com.rd.xpkuisdk.model.StyleInfo;
import com.rd.xpkuisdk.model.WordInfo;

import java.util.ArrayList;

/**
 * Lays the captions (words placed on a screenWidth x screenHeight preview) out on a video of
 * another size: each becomes a SpecialInfo over its time, holding one effect per frame of its
 * style, the frames repeating until the caption ends, at the caption's place and size.
 */
public class WordLayout {
    private final ArrayList<WordInfo> words;

    public WordLayout(Context context, ArrayList<WordInfo> words, int screenWidth, int screenHeight) {
        // The list is copied, so words added or removed later do not change a layout already
        // started; the WordInfo objects themselves are shared.
        this.words = new ArrayList<WordInfo>(words);
    }

    public void layout(final int width, final int height, final LayoutCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SpecialInfo> specials = new ArrayList<SpecialInfo>();
                for (WordInfo word : words) {
                    int start = (int) word.getStartTime();
                    int end = (int) word.getEndTime();
                    SpecialInfo special = new SpecialInfo(start, end);
                    StyleInfo style = CaptionManager.getInstance().getStyle(word.getEffectType());
                    SparseArray<StyleFrame> frames = style.frameArray;
                    int left = (int) (word.getXRatio() * width);
                    int top = (int) (word.getYRatio() * height);
                    Rect dst = new Rect(left, top, left + (int) (word.getWidthRatio() * width),
                            top + (int) (word.getHeightRatio() * height));
                    // The cycle is the style's duration, or one past the last frame's start when
                    // that is later, so every frame gets time. For example, duration 1000 with
                    // frames at 0 and 1200 gives a cycle of 1201.
                    int cycle = Math.max(style.duration, frames.size() > 0 ? frames.keyAt(frames.size() - 1) + 1 : 0);
                    // A style with no frames or a zero cycle leaves the SpecialInfo without
                    // effects. For example, a caption 0–2500 with cycle 1000 repeats from 0, 1000
                    // and 2000.
                    for (int from = start; frames.size() > 0 && cycle > 0 && from < end; from += cycle) {
                        for (int i = 0; i < frames.size(); i++) {
                            int s = from + frames.keyAt(i);
                            // A frame ends where the next begins, and the last ends at the cycle's
                            // end, all clipped at the caption's end. The s < e test drops frames
                            // that would start after it. For example, frames at 0 and 400, cycle
                            // 1000, from 2000 and end 2500 give 2000–2400 and 2400–2500.
                            int e = Math.min(end, i + 1 < frames.size() ? from + frames.keyAt(i + 1) : from + cycle);
                            if (s < e) {
                                SubtitleEffectsObject object = new SubtitleEffectsObject(frames.valueAt(i).pic, width, height);
                                object.setClipRect(null, dst);
                                object.setTimeline(s, e);
                                special.addEffect(object);
                            }
                        }
                    }
                    specials.add(special);
                }
                // This is called on the background thread, not on the UI thread.
                callback.onLayout(specials);
            }
        });
    }
}
