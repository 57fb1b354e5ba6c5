/*
 * Data model for the titles of one theme section: the section's position and duration, plus a list
 * of TitleInfo holding the text, font, time range, rectangle, rendered image path and optional
 * animations. Each animation pairs a start and an end AnimationParam. toMediaObject turns all
 * titles into a single MediaObjectGroup of SubtitleEffectsObject. For each title it picks a
 * fade-in-and-out setup or a fade-in setup from the shape of its animation list. Times are in
 * milliseconds.
 */
package com.rd.xpkuisdk.theme.model;

import android.graphics.Rect;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.MediaObjectGroup;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题中的标题
 *
 */
public class ThemeTitlesInfo {

    /**
     * 坐标
     *
     */
    public static class AnimationParam {
        /**
         * isFadeInOut only compares alpha with 0 and 1.
         */
        public int alpha;
        public int scale;
        public int x;
        public int y;
        public int width;
        public int height;

        /**
         * Compares position and size only; alpha and scale are ignored.
         */
        public boolean sameRect(AnimationParam end) {
            return x == end.x && y == end.y && width == end.width && height == end.height;
        }

        /**
         * Built from the top-left corner and the size; for example, x=520, y=330, w=240, h=60
         * gives (520,330,760,390).
         */
        public Rect toRect() {
            return new Rect(x, y, x + width, y + height);
        }

        @Override
        public String toString() {
            return String.format("AnimationParam [%d,%d,%d,%d],[a:%d,s:%d]", x, y, width, height, alpha, scale);
        }
    }

    public static class AnimationsInfo {

        private int beginTime;
        private int duration;

        private AnimationParam start;
        private AnimationParam end;

        @Override
        public String toString() {
            return String.format("AnimationsInfo [b:%d,d:%d],start:%s,end:%s", beginTime, duration, start, end);
        }

        /**
         * Both start and end must be set, or this dereferences null.
         */
        public boolean hasSameStartEnd() {
            return start.sameRect(end);
        }

        public void setBeginTime(int i) {

            beginTime = i;

        }

        public void setDuration(int i) {
            duration = i;

        }

        public void setStart(AnimationParam a) {
            start = a;
        }

        public void setEnd(AnimationParam e) {
            end = e;
        }
    }

    public static class TitleInfo {

        private String title;
        private String fontName;
        private int fontSize;
        private int beginTime;
        private int duration;
        private int x;
        private int y;
        private int width;
        private int height;

        private String imagePath;

        /**
         * Null when the title has no animations.
         */
        private List<AnimationsInfo> animations;

        public void setBeginTime(int i) {

            beginTime = i;

        }

        public void setDuration(int i) {
            duration = i;

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String t) {
            title = t;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String p) {
            imagePath = p;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFont(String name, int s) {
            fontName = name;
            fontSize = s;
        }

        /**
         * With is_center the given point is the centre; for example, (100,50,40,20,true) stores
         * x=80, y=40.
         */
        public void setRect(int x2, int y2, int w, int h, boolean is_center) {
            x = x2;
            y = y2;
            width = w;
            height = h;

            if (is_center) {
                x = x - width / 2;
                y = y - height / 2;
            }

        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public List<AnimationsInfo> getAnimations() {
            return animations;
        }

        public void setAnimations(List<AnimationsInfo> a) {
            animations = a;
        }

        /**
         * 是否渐入渐出
         */
        public boolean isFadeInOut() {

            // True only for exactly three animations that each keep their rectangle, all start at
            // the same rectangle, with the first going from alpha 0 to 1 and the third from 1 to
            // 0. The middle animation's alpha is not checked.
            boolean fadeInOut = true;

            // Guards the indexing of elements 0..2 below.
            if (getAnimations() == null || getAnimations().size() < 3) {
                return false;
            }

            fadeInOut = fadeInOut && getAnimations().size() == 3;

            fadeInOut = fadeInOut && getAnimations().get(0).hasSameStartEnd();
            fadeInOut = fadeInOut && getAnimations().get(1).hasSameStartEnd();
            fadeInOut = fadeInOut && getAnimations().get(2).hasSameStartEnd();

            fadeInOut = fadeInOut && getAnimations().get(0).start.sameRect(getAnimations().get(1).start);
            fadeInOut = fadeInOut && getAnimations().get(0).start.sameRect(getAnimations().get(2).start);

            //0->1
            fadeInOut = fadeInOut && getAnimations().get(0).start.alpha == 0;
            fadeInOut = fadeInOut && getAnimations().get(0).end.alpha == 1;

            //1->0
            fadeInOut = fadeInOut && getAnimations().get(2).start.alpha == 1;
            fadeInOut = fadeInOut && getAnimations().get(2).end.alpha == 0;

            return fadeInOut;
        }

        /**
         * 渐入
         */
        public boolean isFadeIn() {

            // True when the first animation's rectangle changes between start and end.
            // toMediaObject only asks this after isFadeInOut has failed.
            if (getAnimations() == null || getAnimations().size() < 1) {
                return false;
            }

            return !getAnimations().get(0).hasSameStartEnd();

        }

        @Override
        public String toString() {
            return String.format("TitleInfo title:\"%s\"(%s,%d),[%d,%d,%d,%d],anim%s", title, fontName, fontSize, x, y, width, height, getAnimations());
        }
    }

    /**
     * Defaults to 1; the parser sets 0 for opening titles and 2 for closing ones.
     */
    private int position = 1;

    /**
     * 动画位置
     *
     * @return
     */
    public int getPosition() {
        return position;
    }

    /**
     * 动画位置
     *
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 开始时间
     */
    private int beginTime;

    /**
     * 显示时间
     */
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int i) {

        duration = i;
    }

    /**
     * Created on the first getTitles call.
     */
    private ArrayList<TitleInfo> titles;

    public List<TitleInfo> getTitles() {

        if (titles == null) {
            titles = new ArrayList<TitleInfo>();
        }

        return titles;
    }

    @Override
    public String toString() {
        return "ThemeTitlesInfo [begintime=" + beginTime + ", duration=" + duration + "]";
    }

    public MediaObject toMediaObject() {

        ArrayList<MediaObject> mediaObjectList = new ArrayList<MediaObject>();

        for (TitleInfo t : getTitles()) {

            SubtitleEffectsObject image = new SubtitleEffectsObject(t.getImagePath(), t.getWidth(), t.getHeight());

            image.setDuration(t.duration);

            if (t.getAnimations() != null) {

                if (t.isFadeInOut()) {
                    //渐入渐出
                    image.setFadeDuration(t.getAnimations().get(0).duration, t.getAnimations().get(2).duration);

                    // Start and end share one rectangle here because isFadeInOut required it, so
                    // the image fades in place.
                    image.setAnimationRect(t.getAnimations().get(0).start.toRect(), t.getAnimations().get(0).end.toRect(), t.getWidth(), t.getHeight());

                    // The clip covers the whole image.
                    image.setClipRect(new Rect(0, 0, t.getWidth(), t.getHeight()), null);

                } else if (t.isFadeIn()) {

                    // Titles whose animations match neither case get no animation settings, only
                    // the time range.
                    image.setAnimationType(1);

                    image.setAnimationRect(t.getAnimations().get(0).start.toRect(), t.getAnimations().get(0).end.toRect(), t.getWidth(), t.getHeight());

                    image.setClipRect(new Rect(0, 0, t.getWidth(), t.getHeight()), null);

                }
            }

            // The time range runs from begin to begin plus duration; for example, 500 and 2000
            // give 500..2500.
            image.setTimeRange(t.beginTime, t.beginTime + t.duration);

            mediaObjectList.add(image);

        }

        MediaObjectGroup result = new MediaObjectGroup(mediaObjectList);

        return result;
    }

}
