/*
 * Parcelable holder for a picture or icon, made of a type, a style id, a file path and a name.
 * writeToParcel writes type, id, path and name in the public constructor's argument order. The
 * CREATOR rebuilds an instance by passing the reads straight into that constructor, so the write
 * order and the constructor signature must stay in step.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtPicInfo implements Parcelable {

    private String path; // photo path or icon path.

    private int id;//style id.

    private int type;

    private String name;//icon name

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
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

    public ExtPicInfo(int type, int id, String path, String name) {
        this.setType(type);
        this.setId(id);
        this.setPath(path);
        this.setName(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these writes requires reordering the constructor's parameters, or the reads
        // inside CREATOR.
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.path);
        dest.writeString(this.name);
    }

    public static final Creator<ExtPicInfo> CREATOR =new Creator<ExtPicInfo>() {
                                                         @Override
                                                         public ExtPicInfo createFromParcel(Parcel in) {
                                                             // Java evaluates arguments left to right, so the
                                                             // reads run in write order: type, id, path, name.
                                                             return new ExtPicInfo(in.readInt(), in.readInt(),
                                                                     in.readString(), in.readString());
                                                         }

                                                         @Override
                                                         public ExtPicInfo[] newArray(int size) {
                                                             return new ExtPicInfo[size];
                                                         }
                                                     };

}
