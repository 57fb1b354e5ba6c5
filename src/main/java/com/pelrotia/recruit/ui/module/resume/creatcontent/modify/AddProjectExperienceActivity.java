/*
 * Collects one project-experience entry for a resume (start and end dates, project, company and
 * role, plus three long texts written on a separate input screen) and either stores it locally or
 * sends it to the server. onCreate reads the intent extras and, through backGetDataAction, may
 * prefill the form from the passed CreatedPublish. Saving validates the fields in a fixed order,
 * then getJsoninfoAction builds a CreatedProjectExperience and takes one of three paths: a local
 * insert (1), a server add (2) or a server edit (3). Which path it takes depends on whether a
 * resume id is known, from the intent or from the "android.text.resume.id" cache key, and on
 * whether list_id is set. Server saves go through editAction, and dataLoaded closes the screen
 * with RESULT_OK once the response passes prehandling.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent.modify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.CreatedProjectExperience;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.InputActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedProjectExperienceCacheDaoImp;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * declare: 新增项目经验页面
 */
public class AddProjectExperienceActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {

    /**
     * Both onClick and saveAction parse the text in these two fields with the pattern yyyy-MM-dd,
     * so the text must keep that form.
     */
    private TextView tv_start_time, tv_end_time;

    private EditText et_project_name, et_job_name;

    /**
     * Shows only a length summary of mDescribe, never the text itself; the full text comes back
     * from InputActivity under request code 105.
     */
    private TextView et_project_describe;//项目描述

    /**
     * Like et_project_describe, this shows only a length summary; the text is held in mWork and
     * comes back under request code 106.
     */
    private TextView et_project_work;//职责描述

    /**
     * Shows only a length summary; the text is held in mAchievement and comes back under request
     * code 107.
     */
    private TextView et_project_ye;//项目业绩

    private EditText et_company_name;//公司名称

    /**
     * This callbackId is passed to Api.saveProjectExperience and matched in dataLoaded, so only
     * this request's completion closes the screen.
     */
    private final int PROJECTEXPERIENCE_SAVE = 1;

    private String resume_id;//简历id

    /**
     * A non-empty value makes saveAction choose type 3 (edit), and getJsoninfoAction sends it as
     * project_id.
     */
    private String list_id;//经验id（修改已经保存在服务器上的使用）

    /**
     * Prefill source for setData; when it is present, its created_time is copied into the saved
     * object instead of a new timestamp.
     */
    private CreatedPublish createdPublish;//存放bean

    /**
     * The full texts edited in InputActivity; getJsoninfoAction writes these, not the summary
     * TextViews, into the saved object.
     */
    private String mDescribe;

    private String mWork;

    private String mAchievement;

    /**
     * Local store, written only by type 1, when no resume id is known.
     */
    private CreatedProjectExperienceCacheDaoImp createdProjectExperienceCacheDaoImp;

    private String is_from;

    /**
     * Its "android.text.resume.id" entry is the fallback resume id whenever the resume_id extra is
     * empty.
     */
    private ACache mCache;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_project_experience;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_add_project));
        initRightTv(getString(R.string.personal_save));
        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        list_id = intent.getStringExtra("list_id");
        createdPublish = (CreatedPublish) intent.getSerializableExtra("item_info");
        is_from = intent.getStringExtra("is_from");
        // The cache must exist before backGetDataAction and saveAction read the resume id from it.
        mCache = ACache.get(this);
        createdProjectExperienceCacheDaoImp = new CreatedProjectExperienceCacheDaoImp(AddProjectExperienceActivity.this);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

        et_project_name = (EditText) findViewById(R.id.et_project_name);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_job_name = (EditText) findViewById(R.id.et_job_name);
        et_project_describe = (TextView) findViewById(R.id.et_project_describe);
        et_project_work = (TextView) findViewById(R.id.et_project_work);
        et_project_ye = (TextView) findViewById(R.id.et_project_ye);

        // These three buttons open InputActivity for the long texts; the two layouts below open
        // date pickers.
        findViewById(R.id.btn_project_describe).setOnClickListener(this);
        findViewById(R.id.btn_project_work).setOnClickListener(this);
        findViewById(R.id.btn_project_ye).setOnClickListener(this);
        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        // Runs after every view is bound, because setData writes into them.
        backGetDataAction();
    }

    //编辑时进入setData，填充已有数据
    private void backGetDataAction() {
        // When a resume id is known, from the extra or the cache, the form is filled only if
        // list_id is also set. Example: resume_id "12" with an empty list_id leaves the form
        // blank. With no resume id anywhere, setData always runs, and it does nothing when
        // createdPublish is null.
        if (!TextUtils.isEmpty(resume_id) || !TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            if (!TextUtils.isEmpty(list_id)) {
                setData();
            }
        } else {
            setData();
        }
    }

    private void setData() {
        if (createdPublish != null) {
            tv_start_time.setText(createdPublish.start_time);
            tv_end_time.setText(createdPublish.end_time);
            et_project_name.setText(createdPublish.project_name);
            et_company_name.setText(createdPublish.company_name);
            et_job_name.setText(createdPublish.job_name);

            mDescribe = createdPublish.project_des;
            if (!TextUtils.isEmpty(mDescribe)) {
                // The summary is the label string, then the count from Utils.getTextLength, then
                // the suffix string. Example: a count of 250 shows the label, then "250", then the
                // suffix.
                int length = Utils.getTextLength(mDescribe);
                et_project_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }

            mWork = createdPublish.project_work;
            if (!TextUtils.isEmpty(mWork)) {
                int length = Utils.getTextLength(mWork);
                et_project_work.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
            mAchievement = createdPublish.project_ye;
            if (!TextUtils.isEmpty(mAchievement)) {
                int length = Utils.getTextLength(mAchievement);
                et_project_ye.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
            }
        }
    }

    public void onClick(View view) {

        // Hides the keyboard before any action, so it does not stay over the date dialog or the
        // next screen.
        hideInputMethod();
        if (view.getId() == R.id.start_time_layout) {
            String mTime = tv_start_time.getText().toString();
            Calendar calendar = null;
            // The current text is parsed so the picker opens on the date already chosen; if the
            // text is empty or fails to parse, calendar stays null and the picker falls back to
            // today.
            if (!TextUtils.isEmpty(mTime)) {
                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd");
                Date curDate = null;
                try {
                    curDate = formatter.parse(mTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(curDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            // The picker is given tv_start_time and the seeded calendar, and it is shown against
            // the same field.
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_start_time, "YMD", "date", calendar, getResources().getColor(
                    R.color.lable_enable), calendar);
            dateDialogview.show(tv_start_time);
        } else if (view.getId() == R.id.end_time_layout) {
            // Mirrors the start-date branch for the end field: parse the text if there is any,
            // otherwise fall back to the current date.
            String mTime = tv_end_time.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(mTime)) {
                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd");
                Date curDate = null;
                try {
                    curDate = formatter.parse(mTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(curDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            DateFullDialogView dateDialogview = new DateFullDialogView(this, tv_end_time, "YMD", "date", calendar, getResources().getColor(
                    R.color.lable_enable), calendar);
            dateDialogview.show(tv_end_time);
        } else if (view.getId() == R.id.tv_right) {
            // Saving validates first; nothing is stored or sent while any field fails.
            saveAction();
        } else if (view.getId() == R.id.btn_project_describe) {//项目描述
            // Request codes 105, 106 and 107 pair with the cases in onActivityResult. The current
            // text is passed as "content" so editing resumes from it, and "max" is 1000 for each
            // of the three texts.
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_project_main));
            intent.putExtra("max", 1000);
            intent.putExtra("hint", getString(R.string.personal_add_project_des_hint));
            intent.putExtra("content", mDescribe);
            startActivityForResult(intent, 105);
        } else if (view.getId() == R.id.btn_project_work) {//项目职责
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_project_zhize));
            intent.putExtra("max", 1000);
            intent.putExtra("hint", getString(R.string.personal_add_project_zhize_hint));
            intent.putExtra("content", mWork);
            startActivityForResult(intent, 106);
        } else if (view.getId() == R.id.btn_project_ye) {//项目业绩
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("title", getString(R.string.personal_add_project_ye));
            intent.putExtra("max", 1000);
            intent.putExtra("hint", getString(R.string.personal_add_project_ye_hint));
            intent.putExtra("content", mAchievement);
            startActivityForResult(intent, 107);
        } else {
            // The title back button goes through the same unsaved-input check as the hardware back
            // key.
            if (view.getId() == R.id.btn_back) {//回退输入框隐退
                showExitEdit();
            } else {
                // Any other id falls through to BaseActivity's handling.
                super.onClick(view);
            }
        }
    }

    private void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Called once for each EditText's window token.
            imm.hideSoftInputFromWindow(et_project_name.getWindowToken(), 0);//强制隐藏键盘
            imm.hideSoftInputFromWindow(et_company_name.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_job_name.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the screen does not close before the unsaved-input check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showExitEdit() {
        // Closes at once when nothing has been entered; otherwise it asks for confirmation, and
        // only the positive button finishes.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(this).builder().setTitle(getString(R.string.personal_exit_edit)).setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                // The cancel listener does nothing, so the form stays open.
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Returns true only when all eight fields show empty text. The three summary fields are tested
     * by their displayed text, which setData and onActivityResult set.
     */
    private boolean isEmpty() {
        String pro_name = et_project_name.getText().toString();
        if (TextUtils.isEmpty(pro_name)) {
            String com_name = et_company_name.getText().toString();
            if (TextUtils.isEmpty(com_name)) {
                String job_name = et_job_name.getText().toString();
                if (TextUtils.isEmpty(job_name)) {
                    String pro_des = et_project_describe.getText().toString();
                    if (TextUtils.isEmpty(pro_des)) {
                        String pro_work = et_project_work.getText().toString();
                        if (TextUtils.isEmpty(pro_work)) {
                            String pro_ye = et_project_ye.getText().toString();
                            if (TextUtils.isEmpty(pro_ye)) {
                                if (TextUtils.isEmpty(tv_start_time.getText().toString())
                                        && TextUtils.isEmpty(tv_end_time.getText().toString())) {
                                    return true;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    //保存动作
    private void saveAction() {
        String start_time = tv_start_time.getText().toString();
        String end_time = tv_end_time.getText().toString();
        String pro_name = et_project_name.getText().toString();
        String com_name = et_company_name.getText().toString();
        String job_name = et_job_name.getText().toString();
        String pro_des = et_project_describe.getText().toString();
        String pro_work = et_project_work.getText().toString();
        String pro_ye = et_project_ye.getText().toString();
        // The checks run in order: start date, end date, date order, then each text field. The
        // first failure shows its toast and stops.
        if (TextUtils.isEmpty(start_time)) {
            showToast(getString(R.string.personal_add_practical_starttime));
        } else if (TextUtils.isEmpty(end_time)) {
            showToast(getString(R.string.personal_add_practical_endtime));
        } else {
            long long_start_time = Utils.dateFormat(start_time, "yyyy-MM-dd");
            long long_end_time = Utils.dateFormat(end_time, "yyyy-MM-dd");
            // Only an end date strictly before the start date is rejected. Example: an end one day
            // before the start shows the tip, while the same day on both passes.
            if (long_end_time < long_start_time) {
                showToast(getString(R.string.personal_add_practical_tips));
            } else if (TextUtils.isEmpty(pro_name)) {
                showToast(getString(R.string.personal_add_project_name));
            } else if (TextUtils.isEmpty(com_name)) {
                showToast(getString(R.string.personal_add_project_company));
            } else if (TextUtils.isEmpty(job_name)) {
                showToast(getString(R.string.personal_add_project_jobname));
            } else if (TextUtils.isEmpty(pro_des)) {
                showToast(getString(R.string.personal_add_project_desc));
            } else if (TextUtils.isEmpty(pro_work)) {
                showToast(getString(R.string.personal_add_project_work));
            } else if (TextUtils.isEmpty(pro_ye)) {
                showToast(getString(R.string.personal_add_project_yeji));
            } else {
                // With no resume id in the extra or the cache, the entry is cached locally (type
                // 1). Otherwise an empty list_id means a new server entry (type 2), and a set
                // list_id means editing one (type 3).
                if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    getJsoninfoAction(1);
                } else {
                    if ((!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id")))) {
                        if (TextUtils.isEmpty(list_id)) {
                            getJsoninfoAction(2);
                        } else {
                            getJsoninfoAction(3);
                        }
                    } else {
                        if (TextUtils.isEmpty(list_id)) {
                            getJsoninfoAction(2);
                        } else {
                            getJsoninfoAction(3);
                        }
                    }
                }

            }
        }
    }


    private void getJsoninfoAction(int type) {
        CreatedProjectExperience createdProjectExperience = new CreatedProjectExperience();
        // A new entry gets the current time in milliseconds as a decimal string, while an entry
        // passed in keeps its created_time.
        if (createdPublish == null) {
            createdProjectExperience.created_time = System.currentTimeMillis() + "";//为修改传递进去的此id，当编辑或者添加进去，都会用此属性
        } else {
            createdProjectExperience.created_time = createdPublish.created_time;
        }
        // Form fields map to request names: the job field becomes project_title, company becomes
        // compname, and the three long texts become project_describe, duty and achievement.
        createdProjectExperience.start_date = tv_start_time.getText().toString();
        createdProjectExperience.end_date = tv_end_time.getText().toString();
        createdProjectExperience.project_name = et_project_name.getText().toString();
        createdProjectExperience.compname = et_company_name.getText().toString();
        createdProjectExperience.project_title = et_job_name.getText().toString();
        createdProjectExperience.project_describe = mDescribe;
        createdProjectExperience.duty = mWork;
        createdProjectExperience.achievement = mAchievement;
        switch (type) {
            case 1://添加之--缓存至本地
                // Stored through the local DAO; the screen then returns RESULT_OK at once, with no
                // network call.
                createdProjectExperienceCacheDaoImp.insertAction(createdProjectExperience);
                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2://新增到服务器上的简历
                try {
                    // The single entry is wrapped in a list, serialized by Gson and parsed back
                    // into a JSONArray, so the body is a JSON object whose "project" key holds a
                    // one-element array.
                    List<CreatedProjectExperience> lists = new ArrayList<CreatedProjectExperience>();
                    lists.add(createdProjectExperience);
                    Gson gson = new Gson();
                    String education_info = gson.toJson(lists);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray(education_info);
                    jsonObject.put("project", jsonArray);
                    // The intent's resume_id wins over the cached id; if both are empty, no
                    // request is made.
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    // On a JSON failure the trace is printed, no request is sent and the screen
                    // stays open.
                    e.printStackTrace();
                }
                break;
            case 3://编辑已经保存在服务器上的
                // project_id tells the server which existing entry to update; otherwise the body
                // is built the same way as for type 2.
                createdProjectExperience.project_id = list_id;
                List<CreatedProjectExperience> lists = new ArrayList<CreatedProjectExperience>();
                lists.add(createdProjectExperience);
                Gson gson = new Gson();
                String edu_info = gson.toJson(lists);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray(edu_info);
                    jsonObject.put("project", jsonArray);
                    if (!TextUtils.isEmpty(resume_id)) {
                        editAction(jsonObject.toString(), resume_id);
                    } else {
                        if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                            editAction(jsonObject.toString(), mCache.getAsString("android.text.resume.id"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void editAction(String json_info, String resume_id) {
        // The loading dialog stays up until dataLoaded dismisses it; this activity is also passed
        // as the listener for the request.
        showLoadingDialog(AddProjectExperienceActivity.this, getString(R.string.dataloading), false);
        Api.saveProjectExperience(this, PROJECTEXPERIENCE_SAVE, resume_id, json_info, this);
    }

    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so the previous text and its summary stay
        // unchanged.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 105:
                    // The returned content replaces the stored text, and the summary is recomputed
                    // from it.
                    String content = data.getStringExtra("content");
                    mDescribe = content;
                    int length = Utils.getTextLength(mDescribe);
                    et_project_describe.setText(getString(R.string.personal_relay) + length + getString(R.string.personal_zi));
                    break;
                case 106:
                    String content1 = data.getStringExtra("content");
                    // Same handling for the duty text: replace mWork and refresh its summary.
                    mWork = content1;
                    int length1 = Utils.getTextLength(mWork);
                    et_project_work.setText(getString(R.string.personal_relay) + length1 + getString(R.string.personal_zi));
                    break;
                case 107:
                    String content2 = data.getStringExtra("content");
                    // Same handling for the achievement text: replace mAchievement and refresh its
                    // summary.
                    mAchievement = content2;
                    int length2 = Utils.getTextLength(mAchievement);
                    et_project_ye.setText(getString(R.string.personal_relay) + length2 + getString(R.string.personal_zi));
                    break;


            }
        }
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Completion of the save request arrives here, not in onResponse or onErrorResponse.
     */
    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The dialog is dismissed before the result is checked, so it closes whether or not the
        // save succeeded.
        dismisLoadingDialog();
        // The screen closes only when ActivityUtils.prehandleNetworkData returns true for this
        // result.
        boolean safe = ActivityUtils.prehandleNetworkData(AddProjectExperienceActivity.this, AddProjectExperienceActivity.this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case PROJECTEXPERIENCE_SAVE:

                    // RESULT_OK lets the calling screen know the entry was saved.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

}
