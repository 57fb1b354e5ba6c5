/*
 * Keeps the settings of one edit in a single, lazily created instance that callers reach through
 * getInstance(). reset() swaps that instance for a blank one, so references taken before it keep
 * the old state. saveMusicList and setWords copy the list they are given, while setSubtitles and
 * setSpecials keep the caller's own list. The list getters return the stored lists themselves, so
 * changes made through them change the kept state.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.fragment.AudioInfo2;
import com.rd.xpkuisdk.model.MoreMusicInfo;
import com.rd.xpkuisdk.model.SpecialInfo;
import com.rd.xpkuisdk.model.WordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the advanced editor has set for the edit in hand: soundtrack, music segments, dubbed
 * audio, subtitles, captions, theme and durations. One for the process; EditPreviewActivity
 * resets it when a new edit begins.
 */
public class ThemeSettings {
    /** The preview's width / height, as VideoEditActivity last measured it. */
    public static double previewAspectRatio;

    /**
     * Created by the first getInstance() call and replaced by reset().
     */
    private static ThemeSettings instance;

    private AudioObject audio;
    private final ArrayList<AudioInfo2> audioInfos = new ArrayList<AudioInfo2>();
    private ArrayList<MoreMusicInfo> musicList = new ArrayList<MoreMusicInfo>();
    private List<?> musicItems;
    private ArrayList<SubtitleEffectsObject> subtitles = new ArrayList<SubtitleEffectsObject>();
    private ArrayList<SpecialInfo> specials = new ArrayList<SpecialInfo>();
    private ArrayList<WordInfo> words = new ArrayList<WordInfo>();
    private long themeId;
    private int themeIndex;
    private int headDuration;
    private int tailDuration;
    private int totalDuration;
    private int playDuration;
    private double aspectRatio;

    /**
     * Synchronized, so two threads making the first call cannot each create an instance.
     */
    public static synchronized ThemeSettings getInstance() {
        if (instance == null) {
            instance = new ThemeSettings();
        }
        return instance;
    }

    /** Forgets the whole edit. */
    public void reset() {
        // Only the static field changes and this object keeps its values, so callers must call
        // getInstance() again after a reset to see the blank settings.
        instance = new ThemeSettings();
    }

    public AudioObject getAudio() {
        return audio;
    }

    /** The soundtrack the preview and the export play. */
    public AudioObject getBackgroundMusic() {
        // Returns the same field as getAudio().
        return audio;
    }

    public void setAudio(AudioObject audio) {
        this.audio = audio;
    }

    public void clearAudio() {
        audio = null;
    }

    public ArrayList<AudioInfo2> getAudioInfos() {
        return audioInfos;
    }

    public ArrayList<MoreMusicInfo> getMusicList() {
        return musicList;
    }

    /** Keeps the music segments and the timeline items that show them. */
    public void saveMusicList(ArrayList<MoreMusicInfo> list, List<?> items) {
        // The segments are copied, so later changes to the caller's list do not reach here, and a
        // null list throws NullPointerException. The items are kept as given.
        musicList = new ArrayList<MoreMusicInfo>(list);
        musicItems = items;
    }

    public List<SubtitleEffectsObject> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<SubtitleEffectsObject> subtitles) {
        // Stored without a copy, so the caller's later changes to this list show here.
        this.subtitles = subtitles;
    }

    public List<SpecialInfo> getSpecials() {
        return specials;
    }

    public void setSpecials(ArrayList<SpecialInfo> specials) {
        this.specials = specials;
    }

    public ArrayList<WordInfo> getWords() {
        return words;
    }

    public ArrayList<WordInfo> getWordsForSave() {
        // Returns the same list as getWords().
        return words;
    }

    public void setWords(ArrayList<WordInfo> words) {
        // Copied, so the caller keeps its own list; a null list throws NullPointerException.
        this.words = new ArrayList<WordInfo>(words);
    }

    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public int getHeadDuration() {
        return headDuration;
    }

    public int getTailDuration() {
        return tailDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
