/*
 * Parcelable description of a music file: its path, its title and a start and end range.
 * copyFrom() overwrites all four fields from another info, or resets them when given null. The
 * parcel order is start, end, path, name, and the private Parcel constructor used by CREATOR reads
 * them back in that order. equals compares all four fields, with the strings compared through
 * TextUtils.equals.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AudioMusicInfo implements Parcelable {

    private String path; // music filepath

    private String name;//music title .

    private int start;

    private int end;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Copies all values from the given info, or resets them when it is null.
     */
    public void copyFrom(AudioMusicInfo amInfo) {
        if (amInfo != null) {
            this.setPath(amInfo.getPath());

            this.setName(amInfo.getName());

            this.setStart(amInfo.getStart());

            this.setEnd(amInfo.getEnd());

        } else {
            // A null source gives empty strings rather than null, so getPath() and getName()
            // return non-null values afterwards.
            this.setPath("");

            this.setName("");

            this.setStart(0);

            this.setEnd(0);
        }

    }

    public AudioMusicInfo(String path, String name, int start, int end) {
        this.setPath(path);
        this.setName(name);
        this.setStart(start);
        this.setEnd(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean res=false;
        if (o != null && o instanceof AudioMusicInfo) {

            AudioMusicInfo sm=(AudioMusicInfo) o;
            // TextUtils.equals treats two null strings as equal and a null and a non-null string
            // as different, so two infos with null paths can still be equal.
            res = TextUtils.equals(sm.getPath(), path)
                    && sm.getStart() == getStart()
                    && sm.getEnd() == getEnd()
                    && TextUtils.equals(sm.getName(), getName());
        }
        return res;
    }

    @Override
    public String toString() {
        return "AudioMusicInfo [path=" + path + ", name=" + name + ", start="
                + start + ", end=" + end + "]";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Changing this order requires the same change in the Parcel constructor below.
        out.writeInt(start);
        out.writeInt(end);
        out.writeString(path);
        out.writeString(name);
    }

    /**
     * Private, so it is reached only through CREATOR; the reads follow writeToParcel's order.
     */
    private AudioMusicInfo(Parcel in) {
        this.setStart(in.readInt());
        this.setEnd(in.readInt());
        this.setPath(in.readString());
        this.setName(in.readString());
    }

    public static final Creator<AudioMusicInfo> CREATOR =new Creator<AudioMusicInfo>() {
                                                            public AudioMusicInfo[] newArray(int size) {
                                                                return new AudioMusicInfo[size];
                                                            }

                                                            public AudioMusicInfo createFromParcel(Parcel in) {
                                                                return new AudioMusicInfo(in);
                                                            }
                                                        };

}
