/*
 * Holds the upload server's endpoint URLs and the message codes that ALIOSSUploader's Handler
 * switches on, from RES_START to RES_FINISHED.
 */
package com.rd.aliossuploader;

public class Config
{
	// 服务器地址
	private static final String ROOT_DOMAIN_NAME = "http://upload-server.example/";
	/**
	 * Every endpoint is built on ROOT_DOMAIN_NAME, so changing that one constant moves all
	 * requests.
	 */
	protected static final String OPEN_UPLOAD = ROOT_DOMAIN_NAME + "api/video/openupload";
	protected static final String SET_INFO = ROOT_DOMAIN_NAME + "api/video/setinfo";
	protected static final String UPLOAD_FINISHH = ROOT_DOMAIN_NAME + "api/video/finish";
	protected static final String ALIOSS_AUTHORIZE_SUBMIT_URL = ROOT_DOMAIN_NAME + "api/video/getsignature2";

	// 消息通知
	protected static final int RES_START = 0; // 开始上传
	/**
	 * These codes are compared with Message.what, so each value must stay distinct.
	 */
	protected static final int RES_SUCCESS = 1; // 上传成功
	protected static final int RES_FAILURE = 2; // 上传失败
	protected static final int RES_PROGRESS_UPDATE = 3; // 更新进度条
	protected static final int RES_FINISHED = 4; // 上传结束（无论上传状态为成功或失败）
	protected static final int RES_UPLOADING = 5; // 上传过程

	// 超时时间，默认10s
	protected static final int TIMEOUT = 10000;

	// 调试模式开关，true：开，false：关。
	protected static Boolean DEBUG = false;
}
