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

    public int timeEnd=0; // 结束时间

    public int mode=0;

    public int nStart=0;// 文件裁剪开始

    public int nEnd=0; // 文件裁剪结束

    public int rateStart=0;

    public int rateEnd=0;

    private ExtPicInfo picInfo;

    /**
     * 1 is the default speed.
     */
    private float speed=1;//调速

    public MediaObject media; // 媒体对象。

    /**
     * The copy duplicates the media object; picInfo is shared.
     */
    public VideoOb(VideoOb vo) {
        this.nStart = vo.nStart;
        this.nEnd = vo.nEnd;
        if (vo.media instanceof VideoObject) {
            VideoObject video=(VideoObject) vo.media;
            this.media = new VideoObject(video);
            // For video, the speed is taken from the media's That(), not from vo.speed.
            this.speed = video.That();

        } else {
            // Any media that is not a VideoObject is cast to ImageObject, so other types throw
            // ClassCastException.
            this.media = new ImageObject((ImageObject) vo.media);
            this.speed = 1;
        }

        this.timeStart = vo.timeStart;
        this.timeEnd = vo.timeEnd;
        this.rateStart = vo.rateStart;
        this.rateEnd = vo.rateEnd;
        this.mode = vo.mode;
        this.picInfo = vo.picInfo;

    }

    /**
     * speed is a boxed Float; passing null throws NullPointerException when it is unboxed.
     */
    public VideoOb (int timeStart, int timeEnd, int nStart, int nEnd,
                  int rateStart, int rateEnd,
                  MediaObject media, Float speed, int mode, ExtPicInfo extPicInfo) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rateStart = rateStart;
        this.rateEnd = rateEnd;

        this.media = media;
        this.speed = speed;

        this.mode = mode;

        this.picInfo = extPicInfo;

    }

    public ExtPicInfo getPicInfo() {
        return picInfo;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Non-video media always reports 1.
     */
    public float getRatio() {
        float ratio=1;
        if (media instanceof VideoObject) {
            ratio = ((VideoObject) media).That();
        }
        return ratio;
    }

    @Override
    public String toString() {
        return "VideoOb [" +
                "nStart=" + nStart + ", nEnd=" + nEnd +
                ", rStart=" + rateStart + ", rEnd=" + rateEnd +
                ", TStart=" + (timeStart) + ", TEnd=" + (timeEnd) +
                ", vo=+ getTimeStart()+ " + media.Hamlet() + "....end()...." + media.II() +
                "....speed " + speed + "  nspeed  " + speed + "]";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is timeStart, timeEnd, nStart, nEnd, rateStart, rateEnd, media, speed,
        // mode, picInfo, which matches the constructor's parameter order.
        out.writeInt(timeStart);
        out.writeInt(timeEnd);
        out.writeInt(nStart);
        out.writeInt(nEnd);

        out.writeInt(rateStart);
        out.writeInt(rateEnd);
        out.writeParcelable(media, 0);
        out.writeFloat(speed);
        out.writeInt(mode);
        out.writeParcelable(picInfo, 0);

    }

    public static final Creator<VideoOb> CREATOR =new Creator<VideoOb>() {
                                                     @Override
                                                     public VideoOb createFromParcel(Parcel in) {
                                                         // This relies on left-to-right argument evaluation
                                                         // to read the fields in write order. Reordering
                                                         // arguments or writes breaks the parcel.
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
