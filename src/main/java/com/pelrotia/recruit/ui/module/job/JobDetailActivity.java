/*
 * Shows one job's details in two tabs that cannot be swiped, one for the position and one for the
 * company, both built from the JSON string passed as the "info" extra, and runs the favorite and
 * apply buttons below them. Every server call goes through the shared NetworkManager with a
 * numeric callback code, and every reply arrives in dataLoaded, which switches on that code. The
 * button-status request sent from onCreate fills jobButtonstatus, and both button handlers do
 * nothing until it is set. Applying is a chain: fetch resumes, optionally log in to a third-party
 * source, pick a resume, then deliver. Favorite and delivery changes are handed back to the caller
 * as the result set in finish.
 */
package com.pelrotia.recruit.ui.module.job;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.adapter.TabViewPagerAdapter;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.NoScrollViewPager;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobButtonstatus;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeMainActivity;
import com.pelrotia.recruit.view.dialog.SelectDialog;
import com.pelrotia.recruit.view.dialog.ThirdLandingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own tab listener, click listener and network callback, so every reply and tap is
 * routed through methods of this class.
 */
public class JobDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, HttpListener<String> {

    private NoScrollViewPager myViewPage;
    private RadioGroup radioGroup;
    /**
     * Request codes passed to load and received back as type in dataLoaded; each must stay
     * distinct so the switch routes every reply to the right case.
     */
    private static final int CALLBACK_ADDFAVORITE = 1;
    private static final int CALLBACK_GETJOBBUTTONSTATUS = 2;
    private static final int CALLBACK_GETRESUMES = 3;
    private static final int CALLBACK_ACCESSTHIRD = 4;
    private static final int CALLBACK_DELIVERY = 5;
    private static final int CALLBACK_DELETEFAVORITE = 6;
    /**
     * Null until the button-status reply is parsed. Its flags are flipped locally after a
     * successful favorite, unfavorite or delivery, so the next tap picks the other action without
     * fetching the status again.
     */
    private JobButtonstatus jobButtonstatus;
    private JobDetails jobDetails;
    /**
     * Raw JSON is kept so it can be handed unchanged to both tab fragments.
     */
    private String jsonText;
    /**
     * List index supplied by the caller, -1 if absent; it is only echoed back in finish.
     */
    private int position;
    /**
     * Set true after an unfavorite succeeds and false after a favorite succeeds, so only the last
     * action counts: favorite then unfavorite leaves true, unfavorite then favorite leaves false.
     */
    private boolean favRefresh = false;
    /**
     * Becomes true only after a delivery reply with code 200, and nothing here sets it back until
     * finish.
     */
    private boolean sendRefresh = false;
    private NetworkManager mNetworkManager;

    @Override
    protected int getContentView() {

        return R.layout.job_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        jsonText = intent.getStringExtra("info");
        position = intent.getIntExtra("position", -1);
        try {
            // If the extra is missing or does not parse, the exception is only logged and
            // jobDetails stays null.
            jobDetails = JsonDataFactory.getData(JobDetails.class, new JSONObject(jsonText));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The manager must be assigned before getJobButtonStatus below, because that method calls
        // load at once.
        mNetworkManager=getApplicationProxy().getNetworkManager();
        initView();
        initViewPage();
        // The status request is sent last. Until its reply has been parsed, taps on the favorite
        // and apply buttons are ignored.
        getJobButtonStatus();
    }

    public void initView(){
        myViewPage = (NoScrollViewPager) findViewById(R.id.id_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.top_click);
        radioGroup.setOnCheckedChangeListener(this);
        // The activity handles these clicks itself; onClick routes by view id and passes any other
        // id to BaseActivity.
        findViewById(R.id.fav_btn).setOnClickListener(this);
        findViewById(R.id.application_btn).setOnClickListener(this);
    }

    public void initViewPage() {
        myViewPage = (NoScrollViewPager) findViewById(R.id.id_viewpager);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(PositionInfoFragment.createFragment(jsonText));
        fragmentList.add(CompanyInfoFragment.createFragment(jsonText));
        TabViewPagerAdapter fragmentViewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        myViewPage.setAdapter(fragmentViewPagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        myViewPage.setOffscreenPageLimit(2);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the position tab shows the favorite and apply bar; any other checked id selects the
        // company page and hides the bar.
        if (checkedId == R.id.click_position) {
            myViewPage.setCurrentItem(0);
            findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
        } else {
            myViewPage.setCurrentItem(1);
            findViewById(R.id.button_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            // Taps made before the status reply arrives, or after it failed to parse, do nothing.
            if (jobButtonstatus != null) {
                // enable_favorite true means the job is not yet a favorite, so the tap adds it;
                // false means the tap removes it.
                if (jobButtonstatus.enable_favorite) {
                    jobAddFavorite(jobDetails.job_id);
                } else {
                    jobCancelFavorite(jobDetails.job_id);
                }
            }
        } else if (v.getId() == R.id.application_btn) {
            if (jobButtonstatus != null) {
                // Once sending is disabled, for example after a delivery from this screen, the tap
                // only shows a toast.
                if (jobButtonstatus.enable_send_history) {
                    getResumes();
                } else {
                    Toast.makeText(this, getString(R.string.personal_job_detail_msg), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 收藏当前职位
     */
    public void jobAddFavorite(String jobid) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("job_id", jobid);
        // ApiUtils turns the relative endpoint into a full URL; the reply returns to dataLoaded
        // under CALLBACK_ADDFAVORITE.
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/add_favorite"), params, this);
        mNetworkManager.load(CALLBACK_ADDFAVORITE, path, this);
    }

    /**
     * 取消收藏当前职位
     */
    public void jobCancelFavorite(String jobid) {
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("job_id", jobid);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/delete_favorite"), params, this);
        mNetworkManager.load(CALLBACK_DELETEFAVORITE, path, this);
    }

    /**
     * 获取职位按钮状态
     */
    public void getJobButtonStatus() {
        // Shows no loading dialog, yet dataLoaded still calls dismisLoadingDialog for this reply
        // as for every other.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("job_id", jobDetails.job_id);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/job_button_status"), params, this);
        mNetworkManager.load(CALLBACK_GETJOBBUTTONSTATUS, path, this);

    }

    /**
     * 获取已有简历
     */
    public void getResumes() {
        // The reply decides between the create-resume prompt, the third-party login dialog and the
        // resume picker.
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("job_id", jobDetails.job_id);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/resumes"), params, this);
        mNetworkManager.load(CALLBACK_GETRESUMES, path, this);
    }

    /**
     * 一键投递
     */
    public void goToDelivery(String resumeId, String resumeName, String source, String versionNumber) {
        // Called from a resume picker; source comes either from the resumes reply or from the
        // accessThird request.
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("job_id", jobDetails.job_id);
        params.put("resume_id", resumeId);
        params.put("resume_name", resumeName);
        // A null or empty version becomes an empty string, so the version_number parameter is
        // always sent.
        if(TextUtils.isEmpty(versionNumber)){
            params.put("version_number", "");
        }else{
            params.put("version_number", versionNumber);
        }
        params.put("source", source);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/delivery"), params, this);
        mNetworkManager.load(CALLBACK_DELIVERY, path, this);
    }

    /**
     * 第三方登录
     */
    public void accessThird(String source, String login_name, String login_password) {
        // Called from the login dialog's callback. The source put here is read back in dataLoaded
        // through path.getPostValues(), because the reply handler has no other copy of it.
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("source", source);
        params.put("login_name", login_name);
        params.put("login_password", login_password);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_resume/access_third"), params, this);
        mNetworkManager.load(CALLBACK_ACCESSTHIRD, path, this);
    }

    @Override
    public void onResponse(String s) {

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void dataLoaded(int type, NetworkPath path, final RootData data) {
        // The loading dialog is closed before prehandling, so it closes whether or not the reply
        // is handled below.
        dismisLoadingDialog();
        // The cases below run only when prehandleNetworkData returns true; otherwise the reply
        // changes no state here.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, type, path, data, true);
        if (safe) {
            switch (type) {
                case CALLBACK_ADDFAVORITE:
                    favRefresh = false;
                    Toast.makeText(this, getString(R.string.personal_job_detail_store_msg), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.fav_img).setSelected(true);
                    // Flipping the local flag makes the next tap cancel the favorite instead of
                    // adding it again.
                    jobButtonstatus.enable_favorite = false;
                    break;
                case CALLBACK_DELETEFAVORITE:
                    favRefresh = true;
                    Toast.makeText(this, getString(R.string.personal_job_detail_unstore_msg), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.fav_img).setSelected(false);
                    jobButtonstatus.enable_favorite = true;
                    break;
                case CALLBACK_GETJOBBUTTONSTATUS:
                    try {
                        Class c = JobButtonstatus.class;
                         // The "data" field is read as a string and parsed again as an object. On
                         // any error the exception is logged and jobButtonstatus keeps its
                         // previous value, which is null on the first load.
                         String data2 = data.getJson().getString("data");
                        JSONObject jsonObject = new JSONObject(data2);
                        jobButtonstatus = (JobButtonstatus)JsonDataFactory.getData(c,  jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A selected icon marks the job as already a favorite.
                    if (jobButtonstatus != null && !jobButtonstatus.enable_favorite) {
                        findViewById(R.id.fav_img).setSelected(true);
                    }
                    break;
                case CALLBACK_GETRESUMES:
                    try {
                        String s = data.getJson().getString("data");
                        // Empty data or "[]" means no resumes at all; the prompt is shown and
                        // dataLoaded returns at once.
                        if(TextUtils.isEmpty(s) || "[]".equals(s)){
                            showCreateResumeDialog();
                            return;
                        }
                        // Otherwise data is an object with source, option and resumes. Option
                        // "login_pop" asks for third-party credentials first, which lead to
                        // accessThird and then the CALLBACK_ACCESSTHIRD case.
                        JSONObject resutObject = data.getJson().getJSONObject("data");
                        final String source = resutObject.getString("source");
                        final String option = resutObject.getString("option");
                        if("login_pop".equals(option)){
                            ThirdLandingDialog thirdLandingDialog = new ThirdLandingDialog(this, source, new ThirdLandingDialog.LandingCallBack() {
                                @Override
                                public void toLanding(String name, String password) {
                                    accessThird(source, name, password);
                                }
                            }).builder();
                            thirdLandingDialog.show();
                        }else{
                            List<ResumeList> lists = JsonDataFactory.getDataArray(ResumeList.class, resutObject.getJSONArray("resumes"));
                            if (lists.size() > 0) {
                                SelectDialog selectDialog = new SelectDialog(this, lists, new SelectDialog.ConfirmCallBack() {
                                    @Override
                                    public void toConfirm(ResumeList resumeList) {
                                        goToDelivery(resumeList.resume_id, resumeList.resume_name, source, resumeList.version_number);
                                    }
                                }).builder();
                                selectDialog.setTitle(getString(R.string.selset_resume_prompt));
                                selectDialog.Show();
                            } else if ("51job".equals(source)) {
                                showOtherNoResumeDialog(getString(R.string.job));
                            } else if ("zhaopin".equals(source)) {
                                showOtherNoResumeDialog(getString(R.string.zhaopin));
                            } else {
                                showCreateResumeDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CALLBACK_ACCESSTHIRD:
                    // Starts empty, so a JSON error falls through to the size check with zero
                    // items.
                    List<ResumeList> lists = new ArrayList<>();
                    // Read from the request's post values as sent by accessThird, so delivery uses
                    // the same source the user logged in to.
                    final String source = path.getPostValues().get("source");
                    try {
                        JSONObject resutObject = data.getJson().getJSONObject("data");
                        lists = JsonDataFactory.getDataArray(ResumeList.class, resutObject.getJSONArray("resumes"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (lists.size() > 0) {
                        SelectDialog selectDialog = new SelectDialog(this, lists, new SelectDialog.ConfirmCallBack() {
                            @Override
                            public void toConfirm(ResumeList resumeList) {
                                goToDelivery(resumeList.resume_id, resumeList.resume_name, source, resumeList.version_number);
                            }
                        }).builder();
                        selectDialog.setTitle(getString(R.string.selset_resume_prompt));
                        selectDialog.Show();
                    } else if ("51job".equals(source)) {
                        showOtherNoResumeDialog(getString(R.string.job));
                    } else if ("zhaopin".equals(source)) {
                        showOtherNoResumeDialog(getString(R.string.zhaopin));
                    }
                    break;
                case CALLBACK_DELIVERY:
                    // Only code 200 marks the job as delivered; any other code that passes
                    // prehandling shows nothing.
                    if (200 == data.getCode()) {
                        sendRefresh = true;
                        Toast.makeText(this, data.getMsg(), Toast.LENGTH_SHORT).show();
                        // Further apply taps in this screen now only show the toast.
                        jobButtonstatus.enable_send_history = false;
                    }
                    break;
            }
        }
    }

    /**
     * The positive button opens ResumeMainActivity so a resume can be created.
     */
    public void showCreateResumeDialog() {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg(getString(R.string.no_resume_prompt))
                .setPositiveButton(getString(R.string.creat_resume_prompt), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JobDetailActivity.this.startActivity(new Intent(JobDetailActivity.this, ResumeMainActivity.class));
                    }
                }).show();
    }

    public void showOtherNoResumeDialog(String sourceName) {
        AlertDialog dialog = new AlertDialog(this).builder();
        // sourceName is formatted into the no_resume text; the button only closes the dialog.
        dialog.setMsg(String.format(getString(R.string.no_resume), sourceName))
                .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                }).show();
    }

    @Override
    public void finish() {
        // A result is set only if something changed. The launching intent is reused, so its
        // original extras go back along with position and both flags, and the flags are cleared
        // after being copied.
        if (favRefresh || sendRefresh) {
            Intent intent = getIntent();
            intent.putExtra("position", position);
            intent.putExtra("favrefresh", favRefresh);
            intent.putExtra("sendrefresh", sendRefresh);
            setResult(RESULT_OK, intent);
            favRefresh = false;
            sendRefresh = false;
        }
        super.finish();
    }
}
