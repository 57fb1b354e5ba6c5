/*
 * Holds one soundtrack clip's settings (id, local path, record start and end, volume) and turns
 * them into an AudioObject for the editor on demand. getAudioObject builds that object on its
 * first call through prepareAudioObject and reapplies the current volume on every call. release
 * frees it, so the next getAudioObject builds a fresh one. Two instances are equal when path,
 * record range and volume match; the id is not compared.
 */
package com.rd.xpkuisdk.fragment;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AudioObject;

/**
 * 配乐片段信息
 */
public class AudioInfo2 {

    private final String tag = "AudioAudioInfo";
    private int id = 0;
    private int startRecordTime; // 开始时长
    private int endRecordTime; // 结束时长
    private int volume = 50; // 音量
    private String path; // 本地路径
    /**
     * Built lazily by prepareAudioObject. Later changes to the record times reach it only after
     * release and a new getAudioObject, since only the volume is reapplied.
     */
    private AudioObject audioObject;

    public AudioInfo2(int musicId, String path) {
        this.id = musicId;
        this.path = path;
    }

    /**
     * The copy starts without an AudioObject, so it builds its own on first use instead of sharing
     * the source's.
     */
    public AudioInfo2(AudioInfo2 info) {
        this.id = info.id;
        this.startRecordTime = info.startRecordTime;
        this.endRecordTime = info.endRecordTime;
        this.volume = info.volume;
        this.path = info.path;
    }

    public String getPath() {
        return path;
    }

    /**
     * 获取声音开始时间
     */
    public int getStartRecordTime() {
        return startRecordTime;
    }

    /**
     * 设置声音开始时间
     */
    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    /**
     * 获取声音结束时间
     */
    public int getEndRecordTime() {
        return endRecordTime;
    }

    /**
     * 设置声音结束时间
     */
    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    /**
     * 获取音量
     */
    public int getVolume() {
        return volume;
    }

    /**
     * 设置音量
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * 获取ID
     */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AudioInfo [audioInfoId=" + id + ", startRecordTime="
                + startRecordTime + ", endRecordTime=" + endRecordTime + "]";
    }

    public AudioObject getAudioObject() {
        if (audioObject == null)
            prepareAudioObject();
        audioObject.setVolume(getVolume());
        return audioObject;
    }

    private void prepareAudioObject() {
        audioObject = (AudioObject) EnhanceVideoEditor.createMediaObject(path);
        // Clip length is the record span capped at the media's own duration. Start 1000 and end
        // 6000 give 5000, cut to 3000 for a 3000 ms file, while the record range stays 1000 to
        // 6000.
        int clipEnd = getEndRecordTime() - getStartRecordTime();
        if (audioObject.getClipDuration() < clipEnd)
            clipEnd = audioObject.getClipDuration();
        audioObject.setClipRange(0, clipEnd);
        audioObject.setRecordRange(getStartRecordTime(), getEndRecordTime());
        audioObject.setVolume(getVolume());
    }

    public void release() {
        if (audioObject != null) {
            audioObject.release();
            audioObject = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AudioInfo2))
            return false;
        AudioInfo2 info = (AudioInfo2) o;
        if (info.getPath().equals(getPath()) && info.getStartRecordTime() == getStartRecordTime() && info.getEndRecordTime() == getEndRecordTime() && getVolume() == info.getVolume())
            return true;
        return false;
    }

}
