/*
 * Parcelable description of one clip on a timeline. It holds placement times, a trim range within
 * the file, a second range, a playback speed, a media type, an optional picture info and the
 * MediaObject it plays. The copy constructor rebuilds the MediaObject as a VideoObject or
 * ImageObject and takes the speed from the video itself; the parcel path keeps the stored speed.
 * writeToParcel writes the fields in the order of the ten-argument constructor, so the CREATOR
 * feeds the reads straight into it. getSpeed() returns the stored field, while getRatio() reads
 * the video object's speed, so the two can differ after setSpeed() or setRatio().
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

/**
 * 视频项。
 */
public class VideoOb implements Parcelable {

    public int timeStart=0; // 起始时间

    public int totalLength=0; // 结束时间

    public int mediaType=0;

    public int startPos=0;// 文件裁剪开始

    public int endPos=0; // 文件裁剪结束

    public int rateStart=0;

    public int scaledEnd=0;

    /**
     * Optional picture details; the copy constructor shares this instance rather than rebuilding
     * it.
     */
    private ExtPicInfo picInfo;

    /**
     * Defaults to 1. An image clip copied through the copy constructor always gets 1 here.
     */
    private float speed=1;//调速

    public MediaObject mediaObject; // 媒体对象。

    /**
     * Any media that is not a VideoObject, null included, goes to the ImageObject branch. So the
     * source's media must be a VideoObject or an ImageObject, or the cast throws.
     */
    public VideoOb(VideoOb vo) {
        this.startPos = vo.startPos;
        this.endPos = vo.endPos;
        if (vo.mediaObject instanceof VideoObject) {
            VideoObject video=(VideoObject) vo.mediaObject;
            this.mediaObject = new VideoObject(video);
            // For video, the speed is taken from the media's getSpeed(), not from vo.speed.
            this.speed = video.getSpeed();

        } else {
            // Images have no speed of their own, so the copy uses 1 whatever the source's speed
            // field held.
            this.mediaObject = new ImageObject((ImageObject) vo.mediaObject);
            this.speed = 1;
        }

        this.timeStart = vo.timeStart;
        this.totalLength = vo.totalLength;
        this.rateStart = vo.rateStart;
        this.scaledEnd = vo.scaledEnd;
        this.mediaType = vo.mediaType;
        // Both copies refer to the same ExtPicInfo.
        this.picInfo = vo.picInfo;

    }

    /**
     * The speed argument is a boxed Float that is unboxed into the float field, so it must not be
     * null.
     */
    public VideoOb (int timeStart, int totalLength, int startPos, int endPos,
                  int rateStart, int scaledEnd,
                  MediaObject mediaObject, Float speed, int mediaType, ExtPicInfo extPicInfo) {
        this.timeStart = timeStart;
        this.totalLength = totalLength;
        this.startPos = startPos;
        this.endPos = endPos;
        this.rateStart = rateStart;
        this.scaledEnd = scaledEnd;

        this.mediaObject = mediaObject;
        this.speed = speed;

        this.mediaType = mediaType;

        this.picInfo = extPicInfo;

    }

    public ExtPicInfo getExtPicInfo() {
        return picInfo;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * A video whose own speed is 2 gives 2, and any other media gives 1. setRatio() and setSpeed()
     * do not change this result.
     */
    public float getRatio() {
        float ratio=1;
        if (mediaObject instanceof VideoObject) {
            ratio = ((VideoObject) mediaObject).getSpeed();
        }
        return ratio;
    }

    /**
     * The speed chosen for the media, read back by getSpeed().
     */
    public void setRatio(float ratio) {
        this.speed = ratio;
    }

    @Override
    public String toString() {
        // Calls getClipStart() and getClipEnd() on mediaObject, so printing needs a non-null media
        // object.
        return "VideoOb [" +
                "nStart=" + startPos + ", nEnd=" + endPos +
                ", rStart=" + rateStart + ", rEnd=" + scaledEnd +
                ", TStart=" + (timeStart) + ", TEnd=" + (totalLength) +
                ", vo=+ getTimeStart()+ " + mediaObject.getClipStart() + "....end()...." + mediaObject.getClipEnd() +
                "....speed " + speed + "  nspeed  " + speed + "]";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is timeStart, totalLength, startPos, endPos, rateStart, scaledEnd,
        // mediaObject, speed, mediaType, picInfo, which matches the constructor's parameter order.
        out.writeInt(timeStart);
        out.writeInt(totalLength);
        out.writeInt(startPos);
        out.writeInt(endPos);

        out.writeInt(rateStart);
        out.writeInt(scaledEnd);
        out.writeParcelable(mediaObject, 0);
        out.writeFloat(speed);
        out.writeInt(mediaType);
        out.writeParcelable(picInfo, 0);

    }

    public static final Creator<VideoOb> CREATOR =new Creator<VideoOb>() {
                                                     @Override
                                                     public VideoOb createFromParcel(Parcel in) {
                                                         // Arguments are evaluated left to right, so the
                                                         // reads follow writeToParcel's order. The float is
                                                         // boxed to match the constructor's Float parameter.
                                                         return new VideoOb(in.readInt(), in.readInt(), in.readInt(),
                                                                 in.readInt(), in.readInt(), in.readInt(),
                                                                 (MediaObject) in
                                                                         .readParcelable(MediaObject.class.getClassLoader()),
                                                                 Float.valueOf(in.readFloat()),in.readInt(),
                                                                 (ExtPicInfo) in.readParcelable(ExtPicInfo.class.getClassLoader()));
                                                     }

                                                     @Override
                                                     public VideoOb[] newArray(int size) {
                                                         return new VideoOb[size];
                                                     }
                                                 };

}
