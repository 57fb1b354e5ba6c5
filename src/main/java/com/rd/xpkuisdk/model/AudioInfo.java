/*
 * Parcelable record of one audio placement: a start time, an end time, a volume and the music it
 * plays. The parcel layout is Start, End, music, volume. The Parcel constructor reads the fields
 * in exactly that order, so the two must change together. equals compares all four values, with
 * the music compared through AudioMusicInfo.equals.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioInfo implements Parcelable {

    /**
     * Start and End default to 0. The int constructor sets only Start, so End and volume stay 0
     * until they are set.
     */
    private int Start=0;    //start time

    private int End=0;      //end time

    private int volume;     //volume

    private AudioMusicInfo audioMusic; //音乐对象。

    @Override
    public String toString() {
        // Volume is not part of the text, so two infos that differ only in volume print the same.
        return "AudioInfo [" +
                "  Start=" + Start +
                ", End=" + End +
                ", audioMusic=" + (audioMusic == null ? "null" : audioMusic.toString()) +
                "]";
    }

    public int getStart() {
        return Start;
    }

    public void setStart(int start) {
        Start = start;
    }

    public int getEnd() {
        return End;
    }

    public void setEnd(int end) {
        End = end;
    }

    public AudioMusicInfo getAudioMusic() {
        return audioMusic;
    }

    public void setAudioMusic(AudioMusicInfo audioMusic) {
        this.audioMusic = audioMusic;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(Start);
        out.writeInt(End);
        // The music may be null; writeParcelable records that, and readParcelable gives null back
        // on the other side.
        out.writeParcelable(audioMusic, 0);
        out.writeInt(volume);

    }

    public AudioInfo(int time) {
        setStart(time);
    }

    /**
     * The read order must mirror writeToParcel: Start, End, music, volume.
     */
    public AudioInfo(Parcel in) {
        this.setStart(in.readInt());
        this.setEnd(in.readInt());
        this.setAudioMusic((AudioMusicInfo) in.readParcelable(AudioMusicInfo.class.getClassLoader()));
        this.setVolume(in.readInt());
    }

    public static final Creator<AudioInfo> CREATOR =new Creator<AudioInfo>() {

                                                       public AudioInfo createFromParcel(Parcel in) {
                                                           return new AudioInfo(in);
                                                       }

                                                       public AudioInfo[] newArray(int size) {
                                                           return new AudioInfo[size];
                                                       }
                                                   };

    @Override
    public boolean equals(Object o) {

        boolean res=false;
        // Two infos are equal only when the times and volume match and the musics are both null or
        // equal by AudioMusicInfo.equals.
        if (o != null && o instanceof AudioInfo) {

            AudioInfo sm=(AudioInfo) o;

            res = getStart() == sm.getStart()
                    && getEnd() == sm.getEnd()
                    && (this.audioMusic == null ? sm.getAudioMusic() == null
                            : this.audioMusic.equals(sm.getAudioMusic()))
                    && getVolume() == sm.getVolume();

        }
        return res;
    }
}
