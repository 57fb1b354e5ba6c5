package com.pelrotia.recruit.api;

import com.pelrotia.common.api.AbsApiData;

public class ResumeList extends AbsApiData {

	public String resume_id;
	public String resume_name;
	/**
	 * is_open, approval and resume_type are string codes, so compare them as text, for example
	 * "1", not 1.
	 */
	public String is_open;//1公开2私有
	public String approval;//1已审核   2未审核   4审藏
	public String update_time;
	public String create_time;
	public String resume_type;// 0为批量导简历 1为手动导简历 2档编辑简历

	public String resume_server;
	public String video_url;//地址url
	public String version_number;//版本n

}
