package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

/**
 * 视频段
 */
public class Video extends AbsApiData {

    /**
     * video_id is a long, unlike the string id in VideoShowItem.
     */
    public long video_id; //视频id
    public String video_name; //视频名称
    public String video_url; //视频地址
    public String video_image; //视频封面图片地址
    public String is_open; //公开/私有;
}
