/*
 * Lets the user report one video by sending a typed message as feedback. The video id comes from
 * the "id" intent extra. The title bar's right button requires non-empty text, prefixes a label
 * and the id, and posts it through reportVideo; a usable response closes the screen. The back
 * button and system back both go through showExitEdit, which asks for confirmation only when text
 * has been typed.
 */
package com.pelrotia.recruit.ui.module;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报视频页面
 */
public class VideoReportActivity extends BaseActivity implements HttpListener<String>{


	private TextView rightView;

	private NetworkManager mNetworkManager;

	/**
	 * Appended into the report text; a missing extra is concatenated as "null".
	 */
	private String id;

	private EditText editText;

	@Override
	protected int getContentView() {
		return R.layout.video_report_layout;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.personal_video_report));
		rightView = initRightTv(getString(R.string.personal_send));
		id = getIntent().getStringExtra("id");
		editText=(EditText)findViewById(R.id.et_sendmessage);
	}

	@Override
	public void onClick(View v) {
		 if(v.getId() == R.id.tv_right){
			if(TextUtils.isEmpty(editText.getText().toString())) {
				Toast.makeText(this, getString(R.string.personal_please_des_msg), Toast.LENGTH_SHORT).show();
			} else {
				hideKeyboard();
				// The message is the label, then the id, a comma, and the typed text.
				String content = getString(R.string.personal_video_msg) +id +","+ editText.getText().toString();
				reportVideo(content);
			}
		}else if(v.getId() == R.id.btn_back){
			showExitEdit();
		} else{
			super.onClick(v);
		}
	}

	// 举报视频
	public void reportVideo(String msg) {
		showLoadingDialog(this, getString(R.string.prompt_info_common));
		mNetworkManager = getApplicationProxy().getNetworkManager();
		Map<String, String> params = new HashMap<String, String>();
		// The user id is sent under both ownid and user_id, with fixed tenant values of "0".
		params.put("ownid", PrfUtils.getUserId(this));
		params.put("user_id", PrfUtils.getUserId(this));
		params.put("tenantid", "0");
		params.put("tenant_id", "0");
		params.put("content", msg);
		params.put("source", "personal_app");
		NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_setting/feedback"), params, this);
		// Callback id 1 is the case that dataLoaded handles.
		mNetworkManager.load(1, path, this);
	}

	@Override
	public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
		dismisLoadingDialog();
		boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
		if (safe) {
			switch (callbackId) {
				// The screen closes only after a usable response; otherwise the typed text stays.
				case 1: {
					hideKeyboard();
					finish();
					break;
				}
				default:
					break;
			}
		}
	}
	@Override
	public void onErrorResponse(VolleyError error) {

	}
	@Override
	public void onResponse(String response) {

	}
	// 退出编辑提示——取消
	private void showExitEdit() {
		// With no text typed, the screen closes at once with no prompt.
		if (TextUtils.isEmpty(editText.getText().toString())) {
			hideKeyboard();
			finish();
		}else{
			new AlertDialog(this).builder().setTitle(getString(R.string.personal_exit_now_edit))
					.setMsg(getString(R.string.personal_setting_why))
					.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideKeyboard();
							finish();
						}
					}).setNegativeButton(getString(android.R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}
	}
	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active for this window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
	@Override
	public void onBackPressed() {
		showExitEdit();
	}
}
