/*
 * Lets the user sign in to an external resume source and import a resume from it in two network
 * steps. The source comes from the "type" extra. Submitting the form calls accessThird, which
 * sends callback id 1; dataLoaded then turns the returned resume list into a SelectDialog, or
 * shows a no-resume alert. Picking an entry calls getOtherResumeInfo with the source and
 * credentials read back from the first request, and that request sends callback id 2. A reply with
 * a non-empty resume_info opens ResumeDetail with request code 500, and an OK result from it
 * closes this screen with RESULT_OK as well.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeMoveActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private EditText name, psw;
    private ImageView ivType;
    /**
     * Holds the raw "type" extra, which can be null. It is sent as the "source" parameter and
     * passed on to ResumeDetail as "resumeserver".
     */
    private String mType;
    public static final String JOB_51 = "51job";
    public static final String ZHAOPIN = "zhaopin";

    @Override
    protected int getContentView() {
        return R.layout.activity_resume_move;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_download_resume));
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");

        findViewById(R.id.btn_binding).setOnClickListener(this);
        ivType = (ImageView) findViewById(R.id.iv_type);
        name = (EditText) findViewById(R.id.et_name);
        psw = (EditText) findViewById(R.id.et_password);
        mType = type;
        // Only ZHAOPIN selects its own icon. Any other value, null included, shows the JOB_51
        // icon, while mType keeps the raw value.
        if (ZHAOPIN.equals(type)) {
            ivType.setImageResource(R.mipmap.icon_zhilian);
        } else {
            ivType.setImageResource(R.mipmap.icon_51);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_binding:
                doLogin();
                break;
        }
    }

    /**
     * Checks the name before the password, so at most one toast appears and it shows the empty
     * field's hint text. The request is sent only when both fields have text.
     */
    private void doLogin() {
        TextView nameTv = (TextView) findViewById(R.id.et_name);
        TextView pwdTv = (TextView) findViewById(R.id.et_password);
        String login_name = nameTv.getText().toString();
        String login_password = pwdTv.getText().toString();

        if (TextUtils.isEmpty(login_name)) {
            Toast.makeText(this, nameTv.getHint(), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(login_password)) {
            Toast.makeText(this, pwdTv.getHint(), Toast.LENGTH_SHORT).show();
        } else {
            accessThird(mType, login_name, login_password);
        }
    }

    /**
     * Callback id 1 routes the reply to the first case of dataLoaded. The params map travels
     * inside the NetworkPath, which is how dataLoaded gets the credentials back later.
     */
    public void accessThird(String source, String login_name, String login_password) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        NetworkManager mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("source", source);
        params.put("login_name", login_name);
        params.put("login_password", login_password);


        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/access_third"), params, this);
        mNetworkManager.load(1, path, this);
    }

    /**
     * Callback id 2 routes the reply to the second case of dataLoaded. A null or empty
     * version_number is sent as an empty string, so the key is always present in the request.
     */
    public void getOtherResumeInfo(String source, String login_name, String login_password, String resume_id, String resume_name, String version_number) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        NetworkManager mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("source", source);
        params.put("login_name", login_name);
        params.put("login_password", login_password);
        params.put("resume_id", resume_id);
        params.put("resume_name", resume_name);
        if (TextUtils.isEmpty(version_number)) {
            params.put("version_number", "");
        } else {
            params.put("version_number", version_number);
        }
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/show_resume"), params, this);
        mNetworkManager.load(2, path, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The switch runs only when prehandleNetworkData accepts the reply. The loading dialog is
        // dismissed first either way.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case 1:
                    List<ResumeList> lists = new ArrayList<>();
                    // The credentials are read from the request's own post values rather than from
                    // the text fields. The dialog callback therefore reuses exactly what was sent,
                    // even if the fields have been edited since.
                    final String source = path.getPostValues().get("source");
                    final String loginName = path.getPostValues().get("login_name");
                    final String loginPassword = path.getPostValues().get("login_password");
                    // On a JSONException, lists stays the empty list, and the flow falls through
                    // to the no-resume alert.
                    try {

                        JSONObject resutObject = rootData.getJson().getJSONObject("data");
                        lists = JsonDataFactory.getDataArray(ResumeList.class, resutObject.getJSONArray("resumes"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (lists.size() > 0) {
                        SelectDialog mSelectDialog = new SelectDialog(this, lists
                                , new SelectDialog.ConfirmCallBack() {
                            @Override
                            public void toConfirm(ResumeList mResumeInfo) {
                                getOtherResumeInfo(source, loginName, loginPassword, mResumeInfo.resume_id, mResumeInfo.resume_name, mResumeInfo.version_number);
                            }
                        }).builder();
                        mSelectDialog.setTitle(getString(R.string.bind_resume_title));
                        mSelectDialog.Show();
                    } else {
                        // When the source matches neither constant, for example a null type, no
                        // list and no alert are shown.
                        if (JOB_51.equals(source)) {
                            showOtherNoResumeDialog(getString(R.string.job));
                        } else if (ZHAOPIN.equals(source)) {
                            showOtherNoResumeDialog(getString(R.string.zhaopin));
                        }
                    }

                    break;
                case 2:
                    List<ThirdResumeInfo> list = new ArrayList<>();
                    try {
                        // Here "data" is read as a string and parsed as an array, unlike the first
                        // case where it is an object. Any failure leaves list empty, so nothing
                        // opens. Only the first element is used.
                        list = JsonDataFactory.getDataArray(ThirdResumeInfo.class, new JSONArray(rootData.getJson().getString("data")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).resume_info)) {
                        Intent intent = new Intent(this, ResumeDetail.class);
                        intent.putExtra("info", list.get(0).resume_info);
                        intent.putExtra("resumeserver", this.mType);
                        intent.putExtra("type", "personal");
                        // Request code 500 is the one onActivityResult watches for, to finish this
                        // screen after the detail screen succeeds.
                        startActivityForResult(intent, 500);
                    }

                    break;
            }
        }
    }

    public void showOtherNoResumeDialog(String source_name) {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg(String.format(getString(R.string.no_resume), source_name))
                .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped entirely, and in that case
        // super.onActivityResult is not called either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 500:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

}
