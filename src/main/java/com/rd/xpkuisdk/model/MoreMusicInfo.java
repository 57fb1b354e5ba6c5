/*
 * Parcelable pairing of an id, an AudioInfo and an AudioObject track. The track is stored as a new
 * AudioObject built from the given one, both when it is set directly and when it is read from a
 * parcel, while the AudioInfo is kept by reference. The parcel order is id, AudioInfo,
 * AudioObject. equals compares only the AudioInfo, so the id and the track play no part in
 * equality.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.AudioObject;

public class MoreMusicInfo implements Parcelable {

    private int id;

    private AudioObject audioObj;

    private AudioInfo audioInfo;

    /**
     * The AudioInfo instance is shared with the source, while the track passes through setAudioObj
     * and is rebuilt.
     */
    public MoreMusicInfo(MoreMusicInfo info) {
        this.setId(info.getId());
        this.setAudioInfo(info.getAudioInfo());
        setAudioObj(info.getMediaObject());
    }

    public void setId(int id) {
        this.id = id;

    }

    public int getId() {
        return id;
    }

    public AudioObject getMediaObject() {
        return audioObj;
    }

    /**
     * 只能设置一个音轨。
     */
    public void setAudioObj(AudioObject audioObject) {
        // Null leaves no track. Otherwise the stored object is a new AudioObject built from the
        // argument, not the argument itself.
        if (audioObject != null && audioObject instanceof AudioObject) {
            this.audioObj = new AudioObject(audioObject);
        } else {
            audioObj = null;
        }

    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public MoreMusicInfo(AudioObject audioObject) {
        // The id is this object's hashCode(). The class does not override hashCode, so the value
        // comes from Object and is tied to this instance.
        this.setId(this.hashCode());
        this.setAudioObj(audioObject);
    }

    @Override
    public String toString() {
        return "MoreMusicInfo [id=" + id + ", audioObj=" + audioObj +
                ", info=" + (audioInfo == null ? "null" : audioInfo.toString())
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getId());
        dest.writeParcelable(this.getAudioInfo(), 0);
        dest.writeParcelable(this.getMediaObject(), 0);

    }

    public MoreMusicInfo(Parcel in) {
        this.setId(in.readInt());

        setAudioInfo((AudioInfo) in.readParcelable(AudioInfo.class.getClassLoader()));

        // Reading goes through setAudioObj, so the unparcelled track is wrapped in one more
        // AudioObject.
        setAudioObj((AudioObject) in.readParcelable(AudioObject.class.getClassLoader()));

    }

    public static final Creator<MoreMusicInfo> CREATOR =new Creator<MoreMusicInfo>() {

                                                           public MoreMusicInfo createFromParcel(Parcel in) {
                                                               return new MoreMusicInfo(in);
                                                           }

                                                           public MoreMusicInfo[] newArray(int size) {
                                                               return new MoreMusicInfo[size];
                                                           }
                                                       };

    @Override
    public boolean equals(Object o) {
        boolean res=false;
        // Equal when both AudioInfos are null or equal by AudioInfo.equals; for example, two infos
        // with different ids but equal AudioInfos are equal.
        if (o != null && o instanceof MoreMusicInfo) {
            MoreMusicInfo mmInfo=(MoreMusicInfo) o;
            res= this.getAudioInfo() == null ? mmInfo.getAudioInfo() == null
                    : this.getAudioInfo().equals(mmInfo.getAudioInfo());
        }
        return res;
    }
}
