package com.pelrotia.common.weiboapi;

/**
 * SCOPE's pieces each end in a comma except the last, so joining them yields one comma-separated
 * list.
 */
public interface Constants {

		/** 请确保该app_key和redirect_url与你创建应用时的应用信息完全一致，否则授权登录不成功  */   
		/** 应用申请的app_key*/
		public static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";   
		/** 应用申请的Redirect URL*/   
		public static final String REDIRECT_URL = "http://www.app.example/";   
		/**
		 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，多个 Scope 权限用逗号分隔。
		 */   
		public static final String SCOPE =
		"email,direct_messages_read,direct_messages_write,"
		+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		+ "follow_app_official_microblog," + "invitation_write";   

}
