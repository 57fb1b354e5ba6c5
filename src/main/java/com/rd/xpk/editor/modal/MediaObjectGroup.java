/*
 * Groups media items into one timeline item, type code 4. Children are kept in insertion order in
 * a list, with a SparseArray by id that skips duplicates. After the last child is added,
 * updateTimeline places each child without its own timeline directly after the previous ones. It
 * rebuilds native array 5 from the children's native handles and sets the group duration to the
 * end of the last child. Clip ranges and paths are refused, and children are parcelled as a list
 * after the base fields.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MediaObjectGroup extends MediaObject {

    public static final Parcelable.Creator<MediaObjectGroup> CREATOR = new Parcelable.Creator<MediaObjectGroup>() {
        public MediaObjectGroup createFromParcel(Parcel in) {
            MediaObjectGroup group = new MediaObjectGroup();
            group.readFromParcel(in);
            return group;
        }

        public MediaObjectGroup[] newArray(int size) {
            return new MediaObjectGroup[size];
        }
    };


    private ArrayList<MediaObject> children = new ArrayList<>();
    /**
     * Keyed by getId, the hashCode-based id, so the same instance added twice is kept once while
     * copies count as new children.
     */
    private SparseArray<MediaObject> childrenById = new SparseArray<>();

    private MediaObjectGroup() {
    }

    public MediaObjectGroup(MediaObjectGroup group) {
        super(group);
        // The copy shares the source group's child instances rather than copies of them.
        addChildren(group.children);
    }

    public MediaObjectGroup(List<MediaObject> value) {
        // A null list leaves an empty group. An empty list also never runs updateTimeline, so the
        // duration is never set.
        if (value == null) {
            return;
        }
        addChildren(value);
    }

    /** Adds each child in order; the timeline is laid out once, after the last one. */
    private void addChildren(List<MediaObject> value) {
        for (int i = 0; i < value.size(); i++) {
            addChild(value.get(i), i == value.size() - 1);
        }
    }

    public int getChildCount() {
        return this.children.size();
    }


    private boolean addChild(MediaObject child, boolean updateDuration) {
        // A duplicate is not added, but the timeline is still refreshed when updateDuration is
        // true.
        boolean isNew = childrenById.get(child.getId()) == null;
        if (isNew) {
            children.add(child);
            childrenById.put(child.getId(), child);
        }
        if (updateDuration) {
            updateTimeline();
        }
        return isNew;
    }

    /**
     * 按照顺序 添加 刷新时间轴
     */
    private void updateTimeline() {
        // Clears the handle array first, so repeated calls do not append each child's handle
        // twice.
        native_removeArrayData(5);
        int start = 0;
        for (MediaObject mediaObject : children) {
            // A child with a timeline keeps it and pushes the cursor to its end. Example: A (clip
            // 3000, unset) gets 0-3000; B (set 1000-5000) moves the cursor to 5000; C (clip 2000,
            // unset) gets 5000-7000; the group duration is 7000.
            if (mediaObject.getTimelineStart() > 0 || mediaObject.getTimelineEnd() > 0) {
                start = Math.max(start, mediaObject.getTimelineEnd());
            } else {
                mediaObject.setTimeline(start, mediaObject.getClipDuration() + start);
                start += mediaObject.getClipDuration();
            }
            // Index -1 appends each child's native handle in list order.
            native_setArrayData(5, -1, mediaObject.m_lNativeHandle);
        }
        setDuration(start);
    }


    @Override
    public boolean setTimeline(int startTime, int endTime) {
        return super.setTimeline(startTime, endTime);
    }

    public MediaObject copy() {
        return new MediaObjectGroup(this);
    }


    @Override
    protected int getType() {
        setId(hashCode());
        return 4;
    }


    @Override
    public boolean setClipRange(int startTime, int endTime) {
        // Always throws, as setPath does, because a group has neither its own clip nor its own
        // path.
        throw new IllegalAccessError("Unsupport method");
    }




    @Override
    public void setPath(String path) {
        throw new IllegalAccessError("Unsupport method");
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        ArrayList<MediaObject> value = new ArrayList<>();
        // Children rebuilt here have their id and timeline restored from their own parcelled keys,
        // so placed children keep their positions.
        in.readList(value, MediaObject.class.getClassLoader());
        addChildren(value);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Children go after the base fields, matching the read order.
        parcel.writeList(children);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return String.format("%s,childCount(%d)", super.toString(), getChildCount());
    }

}
