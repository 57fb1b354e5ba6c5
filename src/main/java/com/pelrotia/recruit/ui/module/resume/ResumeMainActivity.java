/*
 * Entry screen for creating a resume: the user writes a text resume, records a video resume, or
 * imports one from "zhaopin" or "51job". An import first calls bindThird; the reply (callback id
 * 1) either opens a login screen or offers a list of the user's remote resumes. Picking one calls
 * getOtherResumeInfo (callback id 2), and its reply opens ResumeDetail. Both the login screen and
 * the detail screen use request code 500. A RESULT_OK for 500 either hands back to the resume list
 * that started this screen (fromType) or opens that list fresh. The screen also closes itself on
 * the local text-created or video-created broadcasts.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.api.ThirdResumeInfo;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.view.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeMainActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {

    private boolean fromType;
    private Receiver receiver;

    @Override
    protected int getContentView() {
        return R.layout.activity_resume_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appkey = PrfUtils.getPrfparams(this, "rd_appkey");
        String appSecret = PrfUtils.getPrfparams(this, "rd_appsecret");
        XpkSdk.init(this, appkey, appSecret);
        //true,从简历列表进入
        fromType = getIntent().getBooleanExtra("fromtype", false);
        findViewById(R.id.iv_zhi).setOnClickListener(this);
        findViewById(R.id.iv_job).setOnClickListener(this);
        findViewById(R.id.btn_text_resume).setOnClickListener(this);
        findViewById(R.id.btn_video_resume).setOnClickListener(this);
        setTitle(getString(R.string.personal_my_resume));

        //简历上传成功
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        receiver = new Receiver();
        // The same receiver is registered for two filters, one per action; onReceive checks both
        // actions, and a single unregister in onDestroy removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("android.text.resume.created.successful"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("android.video.resume.created.successful"));

    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first, then this method dispatches on the view id.
        super.onClick(v);
        if (v.getId() == R.id.iv_zhi) {
            bindThird("zhaopin");

        } else if (v.getId() == R.id.iv_job) {
            bindThird("51job");

        } else if (v.getId() == R.id.btn_text_resume) {
            // Both create screens are started without a result code, so this screen learns of
            // their success only through the created broadcasts, which finish it.
            Intent intent = new Intent(ResumeMainActivity.this, EditedResumeActivity.class);
            intent.putExtra("resume_id", "");
            startActivity(intent);

        } else if (v.getId() == R.id.btn_video_resume) {
            Intent intent = new Intent(ResumeMainActivity.this, EditedVideoResumeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 500:
                    // When started from the resume list, that list gets RESULT_OK for its request
                    // 100 and fetches again. Otherwise a new list screen is opened. In both cases
                    // this screen closes.
                    if (fromType) {
                        setResult(RESULT_OK);
                    } else {
                        startActivity(new Intent(ResumeMainActivity.this, ResumeListActivity.class));
                    }
                    finish();
                    break;
                // Results other than RESULT_OK never reach this switch, so super is called only
                // for other request codes that succeed.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ResumeMainActivity.this).unregisterReceiver(receiver);
        }
        receiver = null;
    }

    /**
     * 关联第三方账号
     */
    public void bindThird(String source) {
        // Sends the user id and source name; the reply comes back to dataLoaded under callback id
        // 1.
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        NetworkManager mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("source", source);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/bind_third"), params, this);
        mNetworkManager.load(1, path, this);
    }

    /**
     * 获取第三方的简历数据
     */
    public void getOtherResumeInfo(String source, String login_name, String login_password, String resumeId, String resumeName, String versionNumber) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        NetworkManager mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("source", source);
        params.put("login_name", login_name);
        params.put("login_password", login_password);
        params.put("resume_id", resumeId);
        params.put("resume_name", resumeName);
        // An empty or null version number is sent as "" so the key is always present.
        if (TextUtils.isEmpty(versionNumber)) {
            params.put("version_number", "");
        } else {
            params.put("version_number", versionNumber);
        }
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/show_resume"), params, this);
        // Callback id 2 marks this as the resume-content fetch; the source is read back from these
        // post values when the reply arrives.
        mNetworkManager.load(2, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The loading dialog is closed before the check, so it closes whether the reply is handled
        // or rejected.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case 1:
                    try {
                        JSONObject resutObject = rootData.getJson().getJSONObject("data");
                        final String source = resutObject.getString("source");
                        // The server's option decides the flow: "login_pop" opens the login
                        // screen, "select_resumes" offers the listed resumes, and any other value
                        // does nothing.
                        String option = resutObject.getString("option");

                        if ("login_pop".equals(option)) {
                            //弹出登陆页
                            Intent intent = new Intent(ResumeMainActivity.this, ResumeMoveActivity.class);
                            intent.putExtra("type", source);
                            startActivityForResult(intent, 500);

                        } else if ("select_resumes".equals(option)) {
                            //弹出单选框
                            List<ResumeList> lists = JsonDataFactory.getDataArray(ResumeList.class, resutObject.getJSONArray("resumes"));
                            if (lists.size() > 0) {
                                SelectDialog selectDialog = new SelectDialog(ResumeMainActivity.this, lists, new SelectDialog.ConfirmCallBack() {
                                    @Override
                                    public void toConfirm(ResumeList resumeList) {
                                        // Login name and password are sent as "0" on this path,
                                        // with the chosen remote resume's id, name and version.
                                        getOtherResumeInfo(source, "0", "0", resumeList.resume_id, resumeList.resume_name, resumeList.version_number);
                                    }
                                }).builder();
                                selectDialog.setTitle(getString(R.string.bind_resume_title));
                                selectDialog.Show();
                            } else {
                                // If no resumes are listed, only the two known sources get a
                                // no-resume dialog; any other source shows nothing.
                                if ("51job".equals(source)) {
                                    showOtherNoResumeDialog(getString(R.string.job));
                                } else if ("zhaopin".equals(source)) {
                                    showOtherNoResumeDialog(getString(R.string.zhaopin));
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    List<ThirdResumeInfo> list = new ArrayList<>();
                    // The source comes from the request's own post values, because the reply is
                    // not read for it here.
                    String mType = path.getPostValues().get("source");
                    try {
                        // Here "data" is read as a string and parsed into an array; a parse
                        // failure leaves list empty.
                        list = JsonDataFactory.getDataArray(ThirdResumeInfo.class, new JSONArray(rootData.getJson().getString("data")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ResumeDetail opens only when the first entry has non-empty resume_info;
                    // otherwise nothing happens.
                    if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).resume_info)) {
                        Intent intent = new Intent(ResumeMainActivity.this, ResumeDetail.class);
                        intent.putExtra("info", list.get(0).resume_info);
                        intent.putExtra("resumeserver", mType);
                        intent.putExtra("type", "personal");
                        startActivityForResult(intent, 500);
                    }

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

    /**
     * Fills the source's display name into the no_resume text. The OK button's listener does
     * nothing itself.
     */
    public void showOtherNoResumeDialog(String sourceName) {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg(String.format(getString(R.string.no_resume), sourceName)).setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }


    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either created action closes this screen, because a resume now exists.
            if ("android.text.resume.created.successful".equals(intent.getAction()) || "android.video.resume.created.successful".equals(intent.getAction())) {
                finish();
            }
        }
    }

}
