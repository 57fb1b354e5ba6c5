/*
 * Represents an audio clip as a media item whose values live in the native object that MediaObject
 * holds, reporting type code 3. Volume is one integer under native key 18: setVolume and setFactor
 * write it, getVolume and getFactor read it. Timeline placement, parcelling and copying all go to
 * MediaObject, so an audio item parcels exactly as a base item does.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioObject extends MediaObject {
    /**
     * Builds through the private constructor, so the native object exists before readFromParcel
     * overwrites its keys from the parcel.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        public AudioObject createFromParcel(Parcel in) {
            AudioObject audioObject = new AudioObject();
            audioObject.readFromParcel(in);
            return audioObject;
        }

        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    private AudioObject() {
    }

    /**
     * Duration is stored before the path, and the path goes into segment slot 0 through setPath.
     */
    public AudioObject(String path, int duration) {
        setDuration(duration);
        setPath(path);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public MediaObject copy() {
        return new AudioObject(this);
    }

    public AudioObject(AudioObject audioObject) {
        super(audioObject);
    }

    @Override
    protected int getType() {
        // Side effect: sets the id to this object's hashCode. MediaObject's constructors call
        // this, so every new or copied item gets its own id.
        setId(hashCode());
        return 3;
    }

    public void setFactor(int audioFactor) {
        native_setData(18, audioFactor);
    }

    @Override
    public boolean setTimeline(int startTime, int endTime) {
        return super.setTimeline(startTime, endTime);
    }

    /**
     * Alias of setFactor; both write native key 18.
     */
    public void setVolume(int volume) {
        setFactor(volume);
    }

    public int getVolume() {
        return getFactor();
    }

    /** Where on the timeline a recording lies. */
    public void setRecordRange(int startTime, int endTime) {
        setTimeline(startTime, endTime);
    }

    /** Where on the timeline the audio ends. */
    public int getEnd() {
        return getTimelineEnd();
    }

    public int getFactor() {
        return native_getInteger(18);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getFactor());
    }
}
