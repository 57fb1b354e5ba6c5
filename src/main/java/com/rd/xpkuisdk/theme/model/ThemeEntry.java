/*
 * Describes one theme: its id, its place in a list, its name and the folder path its package sits
 * in. It also holds head and tail lengths and the lists of clips, music, effects and titles read
 * from its configuration. The content and path accessors share one field, so setContent and
 * setPath are interchangeable. getDir and getFile derive the folder with a trailing separator and
 * a file name built from the folder's name. getMediaList turns the clips, then the music, into
 * editor MediaObjects, each cut to its part.
 */
package com.rd.xpkuisdk.theme.model;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A theme: the folder its package was unpacked into (its content), with the configuration
 * "folder/folder.json" that ThemeDataManager reads into its clips, music, effects and titles.
 */
public class ThemeEntry {
    private long id;
    private int index;
    private String name;
    private String path;
    private int headDuration;
    private int tailDuration;
    /**
     * The four lists start empty and are handed out by reference, so callers fill them in place
     * and they are never null.
     */
    private ArrayList<VideoInfo> videoList = new ArrayList<>();
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    private ArrayList<EffectInfo> effectList = new ArrayList<>();
    private ArrayList<ThemeTitlesInfo> titleList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the theme's place in ThemeDataManager's list
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThemeName(String name) {
        setName(name);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return path;
    }

    public void setContent(String content) {
        setPath(content);
    }

    public String getDir() {
        // "/a/theme1" gives "/a/theme1/", and "/a/theme1/" stays as it is. The path must be set
        // first.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * @return the name of the theme's file with this extension, e.g. "folder.json"
     */
    public String getFile(String ext) {
        // File drops a trailing separator, so "/a/theme1/" has the name "theme1", and ".json"
        // gives "theme1.json".
        return new File(path).getName() + ext;
    }

    public void setHeadDuration(int headDuration) {
        this.headDuration = headDuration;
    }

    public void setTailDuration(int tailDuration) {
        this.tailDuration = tailDuration;
    }

    public ArrayList<VideoInfo> getVideoList() {
        return videoList;
    }

    public ArrayList<MusicInfo> getMusicList() {
        return musicList;
    }

    public ArrayList<EffectInfo> getEffectList() {
        return effectList;
    }

    public ArrayList<ThemeTitlesInfo> getTitleList() {
        return titleList;
    }

    /**
     * @return the theme's clips, then its music, each cut to its part
     */
    public List<MediaObject> getMediaList() {
        List<MediaObject> list = new ArrayList<>();
        // VideoInfo extends MusicInfo, so clips and music share one loop, with the clips first.
        ArrayList<MusicInfo> parts = new ArrayList<MusicInfo>(videoList);
        parts.addAll(musicList);
        for (MusicInfo part : parts) {
            MediaObject media = EnhanceVideoEditor.createMediaObject(part.getPath());
            // When createMediaObject returns null the part is skipped, so the result can be
            // shorter than the two lists together.
            if (media != null) {
                // The range is begin to begin plus duration, e.g. begin 2000 and duration 3000
                // give 2000 to 5000 ms.
                media.setClipRange(part.getBeginTime(), part.getBeginTime() + part.getDuration());
                list.add(media);
            }
        }
        return list;
    }
}
