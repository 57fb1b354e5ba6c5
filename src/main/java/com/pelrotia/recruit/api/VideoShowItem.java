package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class VideoShowItem extends AbsApiData {

    public String resumeVideoId;//视频id
    public String videoName;//视频名字
    public String videoUrl;//视频地址
    public String videoImage;//	视频封面图片
    public String isOpen;//是否公开 1公开2私有
    public String publishDate;//	发布日期
    public String resumeid;//所属简历id
    public String userId;//	所属用户
    /**
     * These codes differ from ResumeList.approval: here "2" means approved, while there "1" does.
     */
    public String approvalStatus;//审核状态	1未审核 2审核通过 3未通过
    public int dig;//点赞数
    public int isTop;//是否有顶 是就为 1  不是就为 0
    public boolean hasDig;//是否是自己点赞 是就是 true  不是就是false
}
