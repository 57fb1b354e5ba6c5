package com.pelrotia.recruit.api;

import android.app.Activity;
import android.content.Context;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call follows one pattern. It seeds a parameter map with user_id, adds its own keys, and
 * turns a relative path into a NetworkPath. It then hands that path to the application's
 * NetworkManager with callBackId unchanged. Results come back only through the listener.
 */
public class Api implements ApiContancts {

	/**
	 * Builds a new HashMap on each call, so callers can add or overwrite keys without affecting
	 * other requests.
	 */
	private static Map<String, String> getMap(Context context) {
		// user_id comes from PrfUtils on every call, so each request carries whichever user is
		// currently stored.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", PrfUtils.getUserId(context));
		return map;
	}

	/**
	 * The context must be an Activity whose Application implements ApplicationProxy. Otherwise
	 * either cast throws ClassCastException, and the request is never sent.
	 */
	private static NetworkManager getNetworkManager(Context context) {
		Activity activity = (Activity) context;
		ApplicationProxy applicationProxy = (ApplicationProxy) activity
				.getApplication();
		return applicationProxy.getNetworkManager();
	}

	/**
	 * path is relative; ApiUtils.generatorUrl turns it into the full URL for this context before
	 * NetworkPath is built.
	 */
	private static NetworkPath getNetworkPath(Context context, String path,
			Map<String, String> map) {
		return new NetworkPath(
				ApiUtils.generatorUrl(context, path), map, context);
	}

	/**
	 * 保存个人信息
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void savePersonalinfo(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		// The update endpoints take the key resumeid with no underscore, while the delete
		// endpoints take resume_id. Keep each key as it stands for its endpoint.
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		// json_info is sent as a ready-made string, so the caller must serialize the section
		// before calling.
		map.put("json_info", json_info);
		// The save methods differ only in the last path segment under personal_resume/update.
		NetworkPath path = getNetworkPath(context, "personal_resume/update/base", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存教育经历
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveStudyExperience(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/edu", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存工作经历
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveWorkExperience(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/work", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存求职意向
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveJobintention(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/intension", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存培训经历
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveTrainedExperience(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/train", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存语言能力
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveLanguageability(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/language", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存项目经历
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveProjectExperience(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/project", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存获得证书
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveStudentaward(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/certificate", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存在校职务
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveSchooloffice(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/title", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存在校实践
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void savePracticalexperience(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/practice", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 保存其他语言能力
	 * 
	 * @param context
	 * @param callBackId
	 * @param resumeid
	 * @param json_info
	 * @param listener
	 */
	public static void saveEditlanguagelevel(Context context, int callBackId,
			String resumeid, String json_info,
			HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resumeid", resumeid);
		map.put("json_info", json_info);
		NetworkPath path = getNetworkPath(context, "personal_resume/update/language_other", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	/**
	 * 删除教育经历
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param edu_id
	 * @param listener
	 */
	public static void delEducation(Context context, int callBackId,
			String resume_id,String edu_id,HttpListener<String> listener){
		// The delete endpoints live under personal_resume_pc/delete. Each one takes resume_id plus
		// the id of the single entry to remove.
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("edu_id", edu_id);
		// The path segment here is education, while the id key is edu_id.
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/education", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除工作经历
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param experience_id
	 * @param listener
	 */
	public static void delExperience(Context context, int callBackId,
			String resume_id,String experience_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("experience_id", experience_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/experience", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除培训经历
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param train_id
	 * @param listener
	 */
	public static void delTrain(Context context, int callBackId,
			String resume_id,String train_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("train_id", train_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/train", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除语言能力
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param language_id
	 * @param listener
	 */
	public static void delLanguage(Context context, int callBackId,
			String resume_id,String language_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("language_id", language_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/language", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除项目经历
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param project_id
	 * @param listener
	 */
	public static void delProject(Context context, int callBackId,
			String resume_id,String project_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("project_id", project_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/project", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除获得证书
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param certificate_id
	 * @param listener
	 */
	public static void delCertificate(Context context, int callBackId,
			String resume_id,String certificate_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("certificate_id", certificate_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/certificate", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除在校职务
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param school_title_id
	 * @param listener
	 */
	public static void delSchooltitle(Context context, int callBackId,
			String resume_id,String school_title_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("school_title_id", school_title_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/schooltitle", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除在校实践
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param school_practice_id
	 * @param listener
	 */
	public static void delSchoolpractice(Context context, int callBackId,
			String resume_id,String school_practice_id,HttpListener<String> listener){
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("school_practice_id", school_practice_id);
		NetworkPath path = getNetworkPath(context, "personal_resume_pc/delete/schoolpractice", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	
	public static void getResumeList(Context context, int callBackId,
			HttpListener<String> listener) {
			// Sends only user_id, so the list is chosen by the stored user alone.
			Map<String, String> map = getMap(context);
			NetworkPath path = getNetworkPath(context, "personal_resume/resume/list", map);
			getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 获取简历详情 get_resume_detail
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param listener
	 */
	public static void getResumeDetal(Context context, int callBackId,
			String resume_id,HttpListener<String> listener) {
		
		// This path is the same string as UrlAddr.PERSONAL_URL_RESUME_DETAIL.
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		// show_type goes out as the literal string "true", because every map value is a String.
		map.put("show_type", "true");
		NetworkPath path = getNetworkPath(context,"personal_resume/resume/detail", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 新消息详情 newReadResume
	 * @param context
	 * @param callBackId
	 * @param listener
	 */
	public static void getNewResume(Context context, int callBackId,
			HttpListener<String> listener) {
			Map<String, String> map = getMap(context);
			NetworkPath path = getNetworkPath(context,"personal_resume/resume/newly", map);
			getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 修改简历状态 editResumeOpen
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param is_open
	 * @param listener
	 */
	public static void editResumeOpen(Context context, int callBackId,
			String resume_id,String is_open,HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		// is_open is passed through exactly as the caller gives it; no conversion happens here.
		map.put("is_open", is_open);
		NetworkPath path = getNetworkPath(context,"personal_resume/resume_open", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 修改简历名字 editResumeName
	 * @param context
	 * @param callBackId
	 * @param resume_id
	 * @param resume_name
	 * @param listener
	 */
	public static void editResumeName(Context context, int callBackId,
			String resume_id,String resume_name,HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("resume_id", resume_id);
		map.put("resume_name", resume_name);
		NetworkPath path = getNetworkPath(context,"personal_resume/update/resume_name", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 删除简历 deleteResume
	 * @param context
	 * @param callBackId
	 * @param resume_ids
	 * @param listener
	 */
	public static void delResume(Context context, int callBackId,
			String resume_ids,HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		// resume_ids is a single string value, so several ids must already be joined into it by
		// the caller.
		map.put("resume_ids", resume_ids);
		NetworkPath path = getNetworkPath(context,"personal_resume/resume/delete", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 人才测评列表
	 * @param context
	 * @param callBackId
	 * @param listener
	 */
	public static void talentAssesslist(Context context, int callBackId,
			HttpListener<String> listener) {
			Map<String, String> map = getMap(context);
			NetworkPath path = getNetworkPath(context, "personal_application/person_evaluation_list", map);
			getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 用户创建报告 createdreport
	 * @param context
	 * @param callBackId
	 * @param evaluation_id
	 * @param cookies
	 * @param listener
	 */
	public static void talentAssesscreatedreport(Context context, int callBackId,
			String evaluation_id,String cookies,HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		map.put("evaluation_id", evaluation_id);
		// The cookies argument is sent under the key params, not under cookies.
		map.put("params", cookies);
		// This puts user_id again with the same source as getMap. The HashMap keeps one entry, and
		// this later value wins.
		map.put("user_id", PrfUtils.getUserId(context));
		NetworkPath path = getNetworkPath(context,"personal_application/person_evaluation_create_report", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
	
	/**
	 * 获取价格
	 * @param context
	 * @param callBackId
	 * @param evaluation_id
	 * @param listener
	 */
	public static void talentAssesspayinfo(Context context, int callBackId,
			String evaluation_id,HttpListener<String> listener) {
		Map<String, String> map = getMap(context);
		// Only evaluation_id is added, so the price lookup depends on it and the stored user_id.
		map.put("evaluation_id", evaluation_id);
		NetworkPath path = getNetworkPath(context,"personal_application/person_evaluation_payinfo", map);
		getNetworkManager(context).load(callBackId, path, listener);
	}
}
