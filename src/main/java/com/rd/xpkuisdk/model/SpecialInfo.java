/*
 * Holds a list of subtitle effect objects together with the from and to bounds of the timeline
 * they cover. shift moves the bounds and every listed effect by the same amount. releaseEffects
 * frees each effect and empties the list, keeping the list object.
 */
package com.rd.xpkuisdk.model;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;

import java.util.ArrayList;

public class SpecialInfo {
    /**
     * getEffects returns this live list, and setEffects may replace it with another list or with
     * null. With null, shift and releaseEffects skip the effects, but addEffect throws.
     */
    private ArrayList<SubtitleEffectsObject> effects = new ArrayList<SubtitleEffectsObject>();

    /**
     * 特效时间轴的起始时间
     */
    private int timelineFrom;

    /**
     * 特效时间轴的结束时间
     */
    private int timelineTo;

    /**
     * 获取特效列表
     *
     * @return 特效列表
     */
    public ArrayList<SubtitleEffectsObject> getEffects() {
        return effects;
    }

    /**
     * 设置特效列表
     *
     * @param effects 特效列表
     */
    public void setEffects(ArrayList<SubtitleEffectsObject> effects) {
        this.effects = effects;
    }

    /**
     * Example: bounds 2000 to 5000 shifted by 1000 become 3000 to 6000, and an effect at 2500 to
     * 3000 moves to 3500 to 4000. A negative time moves everything earlier.
     */
    public void shift(int time) {
        timelineFrom += time;
        timelineTo += time;
        if (effects != null) {
            int n = effects.size();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    SubtitleEffectsObject effect = effects.get(i);
                    int start = effect.getTimelineStart();
                    int end = effect.getTimelineEnd();
                    effect.setTimeline(start + time, end + time);
                }
            }
        }
    }

    /**
     * 获得特效时间轴的结束时间
     *
     * @return 特效时间轴的结束时间
     */
    public int getTimelineTo() {
        return timelineTo;
    }

    /**
     * 初始化
     *
     * @param timelineFrom 特效的起始时间
     * @param timelineTo   特效的结束时间
     */
    public SpecialInfo(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    /**
     * 添加特效元素
     *
     * @param subtitleEffectsObject 字幕特效元素
     */
    public void addEffect(SubtitleEffectsObject subtitleEffectsObject) {
        effects.add(subtitleEffectsObject);
    }

    /**
     * 释放特效元素
     */
    public void releaseEffects() {
        if (effects != null) {
            for (int i = 0, n = effects.size(); i < n; i++) {
                effects.get(i).release();
            }
            effects.clear();
        }

    }

    @Override
    public String toString() {
        return "SpecialInfo [timelineFrom=" + timelineFrom + ", timelineTo="
                + timelineTo + " ]";
    }

}
